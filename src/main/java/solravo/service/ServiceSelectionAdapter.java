/*
 * Backs a list widget with Applications items, using ArrayAdapter's default row rendering for the
 * given layout id.
 */
package solravo.service;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import solravo.model.RedeemedCouponModel.Applications;

public class ServiceSelectionAdapter extends ArrayAdapter<Applications> {

    private ArrayList<Applications> applicationsArrayList;
    private Context context;
    private int layoutId;
    public ServiceSelectionAdapter(Context context, int layoutId, List<Applications> application) {
        super(context, layoutId, application);
        this.context = context;
        this.layoutId = layoutId;
        // ArrayAdapter keeps the list passed in, while this field holds a separate copy that later
        // changes to the caller's list do not reach.
        applicationsArrayList = new ArrayList<Applications>(application);
    }

}
