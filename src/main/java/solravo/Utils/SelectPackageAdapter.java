/*
 * Pages through packages in a ViewPager, one page per package, showing its title and a ListView of
 * its applications built by SelectCouponAdapter. instantiateItem inflates the page, adds it to the
 * container and returns the view itself as the page key. isViewFromObject compares against that
 * key and destroyItem removes it.
 */
package solravo.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import io.cordova.publifon.R;

import java.util.ArrayList;

import solravo.model.RedeemedCouponModel.Package;

public class SelectPackageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Package> data;
    private LayoutInflater inflater;
    public StartMainButton delegate;

    public interface StartMainButton {
        void onStartMainActivityButton();
    }

    public SelectPackageAdapter(Context context, ArrayList<Package> data) {

        this.context = context;
        this.data = data;

    }

    @Override
    public int getCount() {

        return data.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of item_select_package to be a ConstraintLayout; any other
        // root throws ClassCastException here and in destroyItem.
        return view == ((ConstraintLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing attachToRoot false leaves the view unattached, so the explicit addView below
        // adds it exactly once.
        View view = inflater.inflate(R.layout.item_select_package,container,false);

        TextView title = view.findViewById(R.id.package_title);

        ListView listView = view.findViewById(R.id.applicationsListView);

        title.setText(data.get(position).getName());

        listView.setAdapter(new SelectCouponAdapter(context,R.layout.select_application_list_item,data.get(position).getApplications()));
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((ConstraintLayout)object);

    }
}
