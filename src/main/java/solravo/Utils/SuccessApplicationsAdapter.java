/*
 * Renders one list row per Applications item, showing its name, a time label and a logo. The
 * constructor copies the items into a private list and reads the coupon type once from the
 * "com.solravo" preferences. Each getView call reuses a recycled row through its ViewHolder tag
 * and reads the "MyPrefsFile" preferences again to choose the time text. Items with id 33 get a
 * fixed phone icon, tinted when the coupon type is not VOZ.
 */
package solravo.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.solravo.ExtendedValidationActivity;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import solravo.DynamicStyles.SharedStyles;
import solravo.model.RedeemedCouponModel.Applications;

public class SuccessApplicationsAdapter extends ArrayAdapter<Applications> {

    SharedPreferences sharedPreferences;
    private Context context;
    private int layoutId;
    private ArrayList<Applications> applicationsArrayList;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;

    public SuccessApplicationsAdapter(Context context, int layoutId, List<Applications> objects, SharedStyles sharedStyles) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
        // getView reads rows from this copy, not from the list passed to the superclass, so later
        // changes made through the ArrayAdapter's own methods are not seen here.
        applicationsArrayList = new ArrayList<>(objects);
        sharedPreferences = context
                .getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // The "couponType" int in the "com.solravo" preferences must already hold a CouponType
        // ordinal when this adapter is built.
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        this.sharedStyles = sharedStyles;
    }
    /**
     * Keeps the three child views found once at inflation, so a recycled row skips the
     * findViewById lookups.
     */
    public class ViewHolder{
        TextView serviceNameTextView;
        TextView hoursTextView;
        ImageView applicationImageView;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = mLayoutInflater.inflate(layoutId, null);
                viewHolder = new ViewHolder();
                viewHolder.serviceNameTextView = convertView.findViewById(R.id.serviceNameTextView);
                viewHolder.hoursTextView = convertView.findViewById(R.id.hoursTextView);
                viewHolder.applicationImageView = convertView.findViewById(R.id.applicationImageView);
                // The holder is stored on the row so the else branch can get it back when the
                // ListView passes this row in again as convertView.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Applications application = applicationsArrayList.get(position);

            // The label comes from the item's valid hours as computed and formatted by Utils; it
            // is logged and used only when hours_activate is 0.
            String formatedTotalTime = Utils.getFormatedTotalTime(Utils.getApplicationValidHours(application, context));
            Log.d("RVSUCCESS", "getView() = " + formatedTotalTime);
            viewHolder.serviceNameTextView.setText(application.getName());
            // This is a different preferences file ("MyPrefsFile") from the "com.solravo" file
            // read in the constructor.
            SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);

            // These three values are the same for every row, so only the hoursActivate == 0 branch
            // differs from item to item.
            int hoursActivate = sharedPreferences.getInt("hours_activate", 0);
            String redeemType = sharedPreferences.getString("redeem_type", "");
            int hours_new = sharedPreferences.getInt("hours", 0);

            // Example: hours_activate 0 or missing shows the item's formatted time; 24 with
            // redeem_type "cupon" shows the stored "hours" value as a bare number; 24 with any
            // other type shows "24 hrs".
            if (hoursActivate == 0) {
                viewHolder.hoursTextView.setText(formatedTotalTime);
            } else if (Objects.equals(redeemType, "cupon")) {
                viewHolder.hoursTextView.setText(String.valueOf(hours_new));
            } else {
                viewHolder.hoursTextView.setText(hoursActivate + " hrs");
            }
            // Every row starts a new Glide load into its image view, so a recycled row does not
            // keep the previous item's logo.
            if (application.getId() != 33) {
                Glide.with(context).load(application.getLogoURL()).into(viewHolder.applicationImageView);
            }else{
                // Service 33 is shown with the phone (voice) icon
                Glide.with(context).load(R.drawable.ic_phone_in_talk_black_24dp).into(viewHolder.applicationImageView);
                // couponType is fixed in the constructor, so this choice is the same for every
                // id-33 row in the adapter.
                if(couponType != ExtendedValidationActivity.CouponType.VOZ){
                    sharedStyles.tintVozIcon(viewHolder.applicationImageView);
                }
            }
            return convertView;

    }


}
