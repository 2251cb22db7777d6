/*
 * Feeds the dial-pad GridView. Each cell shows the digit and the letters of one GridDialModel from
 * mData, in list order, so the order of that list sets the key layout.
 */
package solravo.voz.DialActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.cordova.publifon.R;

import java.util.ArrayList;

public class GridDialAdapter extends BaseAdapter {
    public ArrayList<GridDialModel> mData;
    private Context context;

    public GridDialAdapter(ArrayList<GridDialModel> mData, Context context)
    {
        this.mData = mData; this.context = context;
    }

    /**
     * The position doubles as the item id, since the keys carry no other key value.
     */
    public long getItemId(int position){return  position;}
    public int getCount()
    {
        return mData.size();
    }
    public GridDialModel getItem(int position)
    {

        return mData.get(position);
    }
    /**
     * Each call inflates a new item_dial_grid view with no parent, then fills its digit and
     * letters text views from the model at that position.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        gridView = inflater.inflate(R.layout.item_dial_grid, null);

        TextView numericValue = (TextView)gridView.findViewById(R.id.number);
        TextView lettersValue = (TextView)gridView.findViewById(R.id.letters);

        numericValue.setText(mData.get(position).numericValue);
        lettersValue.setText(mData.get(position).lettersValue);

        return gridView;
    }
}
