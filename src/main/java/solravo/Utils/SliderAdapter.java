/*
 * Shows notification strings as ViewPager pages, one text view per page, colored from a color
 * string. Each page view is inflated, added to the container and returned as its own key, and
 * destroyItem removes it again.
 */
package solravo.Utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import io.cordova.publifon.R;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;
    ArrayList<String> notificationArrayList;
    String textColor;

    public SliderAdapter(Context _context, ArrayList<String> _notificationArrayList, String _textColor) {
        this.context = _context;
        this.notificationArrayList = _notificationArrayList;
        this.textColor = _textColor;
    }

    @Override
    public int getCount() {

        return notificationArrayList.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        // The cast requires the root of the slider layout to be a LinearLayout, otherwise
        // ClassCastException is thrown here and in destroyItem.
        return view == ((LinearLayout)o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.slider,container,false);

        LinearLayout sliderLinearLayout = view.findViewById(R.id.sliderLinearLayout);

        LinearLayout containerLinearLayout = view.findViewById(R.id.containerLinearLayout);

        TextView notificationTextView = view.findViewById(R.id.notificationTextView);

        if (notificationArrayList.size() != 0)
            notificationTextView.setText(notificationArrayList.get(position));

        // The color string is parsed again for every page, and a value Color.parseColor does not
        // accept throws IllegalArgumentException while the page is built.
        notificationTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(this.textColor)));

        view.setTag(1);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((LinearLayout)object);

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no page keeps its place, so notifyDataSetChanged
        // destroys and re-instantiates every page with the current strings.
        return POSITION_NONE;
    }
}
