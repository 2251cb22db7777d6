/*
 * Shows each application of a package as a row with its name and formatted hours. getView inflates
 * a fresh row for every position, ignoring recycled views, and reads items from a private copy of
 * the list made in the constructor.
 */
package solravo.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.List;

import solravo.model.RedeemedCouponModel.Applications;

public class SelectCouponAdapter extends ArrayAdapter<Applications> {

    private Context context;
    private int layoutId;
    private ArrayList<Applications> applicationsArrayList;

    public SelectCouponAdapter(Context context, int layoutId, List<Applications> _applications) {
        super(context, layoutId, _applications);
        this.applicationsArrayList = new ArrayList<>(_applications);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId,null);

        TextView serviceName = convertView.findViewById(R.id.applicationName);

        TextView serviceHours = convertView.findViewById(R.id.sponsoredTime);

        Applications item = applicationsArrayList.get(position);

        serviceName.setText(item.getName());

        String formatedHours = Utils.getFormatedTotalTime(item.getHours());

        // A label of 12 or more characters drops to 12.5sp, while 11 or fewer keep the layout's
        // size. Because every row is freshly inflated, the smaller size never carries over to a
        // shorter label.
        if (formatedHours.length() > 11){
            serviceHours.setTextSize(12.5f);
        }

        serviceHours.setText(formatedHours);

        return convertView;
    }
}
