/*
 * Lists the applications of a redeemed coupon, one row each with a name, an hours text and a logo.
 * getView recycles row views through a ViewHolder kept in the view tag and fills the name and
 * hours. It then recomputes each item's expiry from the redemption date and time stored in the
 * "com.solravo" preferences, and overwrites the row when that time has passed. An "hours_activate"
 * count from a second preferences file can replace the hours text. Rows come from a private copy
 * of the list taken in the constructor.
 */
package solravo.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import solravo.DynamicStyles.SharedStyles;
import solravo.model.RedeemedCouponModel.Applications;

public class ApplicationsAdapter  extends ArrayAdapter<Applications> {

    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    SharedPreferences sharedPreferences;

    private Context context;
    private int layoutId;
    private ArrayList<Applications> applicationsArrayList;
    private SharedStyles sharedStyles;

    public ApplicationsAdapter(Context context, int layoutId, List<Applications> _applications, SharedStyles sharedStyles) {
        super(context, layoutId, _applications);
        this.context = context;
        this.layoutId = layoutId;
        // getView reads items only from this copy, so changes made later to the passed list, or
        // through ArrayAdapter's add and remove, do not reach the rows.
        this.applicationsArrayList = new ArrayList<>(_applications);
        // The preferences file "com.solravo" is separate from MY_SHARED_PREFRENCE, which is read
        // in getView.
        this.sharedPreferences = context.getSharedPreferences("com.solravo" ,Context.MODE_PRIVATE);
        this.sharedStyles = sharedStyles;
    }

    /**
     * Caches the three child views of a row so that a recycled row skips findViewById.
     */
    public class ViewHolder{
        TextView serviceNameTextView, hoursTextView;
        ImageView applicationImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder mViewHolder;

        // A new row is inflated only when the list offers no recycled view. The holder is stored
        // as the tag so the else branch can fetch it back.
        if (convertView == null){

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView =  mInflater.inflate(layoutId,null);

            mViewHolder = new ViewHolder();

            mViewHolder.serviceNameTextView = convertView.findViewById(R.id.serviceNameTextView);
            mViewHolder.hoursTextView = convertView.findViewById(R.id.hoursTextView);
            mViewHolder.applicationImageView = convertView.findViewById(R.id.applicationImageView);
            convertView.setTag(mViewHolder);

        }else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        Applications item = applicationsArrayList.get(position);

        String formatedHours = Utils.getFormatedTotalTime(Utils.getApplicationValidHours(item,context));

        mViewHolder.serviceNameTextView.setText(item.getName());

        SharedPreferences prefs = context.getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);

        // A stored non-zero value replaces the formatted hours, so 5 shows "5 hrs". A missing key
        // gives 0, which keeps the formatted text.
        int hrs = prefs.getInt("hours_activate",0);

        if (hrs == 0){

            mViewHolder.hoursTextView.setText(formatedHours);
            mViewHolder.hoursTextView.setTextColor(Color.WHITE);
            mViewHolder.hoursTextView.getPaint().setUnderlineText(true);

        }else {

            mViewHolder.hoursTextView.setText(hrs + " hrs");
            mViewHolder.hoursTextView.setTextColor(Color.WHITE);
            mViewHolder.hoursTextView.getPaint().setUnderlineText(true);
        }

        // For every row the expiry is the redemption time plus the item's hours split into days
        // and hours, so 50 hours gives 2 days and 2 hours. Row 0 is checked with isCouponExpired
        // and every other row with isAppExpired.
        if (position != 0){

            String couponDateAndTimeRedemptionString = sharedPreferences.getString("couponDateAndTimeRedemption","");

            Date couponDateAndTimeRedemption = Utils.getDateFromString(couponDateAndTimeRedemptionString);

            String applicationExpireStringDate = Utils.getApplicationExpireDate(couponDateAndTimeRedemption, applicationsArrayList.get(position).getHours() / 24, applicationsArrayList.get(position).getHours() % 24);

            Date applicationExpireDate = Utils.getDateFromString(applicationExpireStringDate);

            Date todayDate = Utils.getDateFromString(Utils.getCurrentDateAndTime());

            if (Utils.isAppExpired(todayDate,applicationExpireDate)){

                // The name and hours are set again near the top of every call, so a recycled row
                // drops this expired text unless its new item has also expired.
                mViewHolder.serviceNameTextView.setText("Servicio expirado");
                mViewHolder.hoursTextView.setText("- - -");
                mViewHolder.hoursTextView.getPaint().setUnderlineText(true);
                Log.i("ArrayAdapter ","ArrayAdapter");

            }
        }

        if (position == 0){

            String couponDateAndTimeRedemptionString = sharedPreferences.getString("couponDateAndTimeRedemption","");

            Date couponDateAndTimeRedemption = Utils.getDateFromString(couponDateAndTimeRedemptionString);

            String applicationExpireStringDate = Utils.getApplicationExpireDate(couponDateAndTimeRedemption, applicationsArrayList.get(position).getHours() / 24, applicationsArrayList.get(position).getHours() % 24);

            Date couponDateExpirationDate = Utils.getDateFromString(applicationExpireStringDate);

            Date todayDate = Utils.getDateFromString(Utils.getCurrentDateAndTime());

            if (Utils.isCouponExpired(todayDate,couponDateExpirationDate)){

                mViewHolder.serviceNameTextView.setText("Servicio expirado");
                mViewHolder.hoursTextView.setText("- - -");
                mViewHolder.hoursTextView.getPaint().setUnderlineText(true);

            }
        }

        mViewHolder.serviceNameTextView.setTextColor(Color.WHITE);

        // Items with id 33 show the bundled phone drawable instead of loading a remote logo.
        if (applicationsArrayList.get(position).getId() == 33){

            Glide.with(context)
                    .load(R.drawable.ic_phone_in_talk_black_24dp)
                    .into(mViewHolder.applicationImageView);

        } else {

            Glide.with(context)
                    .load(item.getLogoURL())
                    .into(mViewHolder.applicationImageView);
        }



        return convertView;
    }
}
