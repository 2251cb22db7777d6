/*
 * Shows phone contacts in a RecyclerView and narrows them as digits are typed on the dialer. The
 * constructor keeps the full list in originalData and shows it through mData. getFilter scans
 * originalData in the background and, on the main thread, swaps mData for the matches; resetData
 * points mData back at the full list. The coupon type stored in shared preferences decides whether
 * placeholder images are tinted by SharedStyles or by the app's primary color. Tapping a row opens
 * CallDialogActivity with that contact.
 */
package solravo.voz.DialActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;
import com.solravo.voz.CallDialogActivity;
import com.solravo.voz.ContactFragment;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class DialContactAdapter extends RecyclerView.Adapter<DialContactAdapter.ViewHolder> implements Filterable, VozWebServices.MakeCallResponse
{

    private final String TAG = "DialContactAdapter";
    /**
     * The list on screen: either originalData itself or a list built by the filter, and
     * getItemCount and showContactDialog both index into it.
     */
    private ArrayList<ContactModel> mData;
    /**
     * Full list as passed in, never reassigned; it is only read by the filter and by resetData,
     * and it is the same object as mData until the first filter result.
     */
    private final ArrayList<ContactModel> originalData;
    private final ContactFragment.OnContactInteractionListener mListener;
    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;
    private final Activity activity;
    private SharedPreferences sharedPreferences;

    public DialContactAdapter(ArrayList<ContactModel> data, ContactFragment.OnContactInteractionListener listener, Activity activity)
    {
        originalData = data;
        mData = data;
        mListener = listener;
        this.activity = activity;

        sharedPreferences = activity.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // The stored code is used as an index into CouponType.values(), so it has to be the
        // ordinal of one of its constants.
        int couponTypeCode = sharedPreferences.getInt("couponType", -1);
        couponType = ExtendedValidationActivity.CouponType.values()[couponTypeCode];

        // sharedStyles is built only for coupons other than VOZ, from the coupon object parsed out
        // of the saved JSON response; onBindViewHolder checks the same condition before using it.
        if(couponType != ExtendedValidationActivity.CouponType.VOZ)
        {
            sharedStyles = new SharedStyles(activity, Utils.getCouponObject((sharedPreferences.getString("jsonResponse", ""))));
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_list, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        holder.contactName.setText(mData.get(position).name);
        // Only the contact's first number is shown, even when the filter matched a later one.
        holder.contactPhone.setText(mData.get(position).mobileNumber.get(0).getNumber());

        if (mData.get(position).photo != null)
        {
            holder.contactImage.setImageBitmap(mData.get(position).photo);
            SharedStyles.vectorImageTransparent(holder.contactImage);
        } else
        {
            // Contacts without a photo get the account icon, tinted by SharedStyles or, for VOZ,
            // by the primary color.
            holder.contactImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_account_circle_white_24dp));

            if(couponType != ExtendedValidationActivity.CouponType.VOZ)
                sharedStyles.vectorImageTint(holder.contactImage);
            else
                holder.contactImage.setColorFilter(activity.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);

        }

        // The listener keeps the position from bind time, and showContactDialog reads mData at
        // that index when the row is tapped.
        holder.mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              showContactDialog(position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // The typed number is matched literally, so '*' and '#' are plain keys. "^.*x.*$"
                // amounts to "contains x".
                String pattern = "^.*"+Pattern.quote(String.valueOf(constraint))+".*$";
                FilterResults results = new FilterResults();
                ArrayList<ContactModel> filteredResults = new ArrayList<>();

                // Each run scans originalData, not the current mData, so every keystroke filters
                // the full list afresh.
                for(int iter=0; iter < originalData.size(); iter++)
                {
                    ContactModel currentContact = originalData.get(iter);
                    for (int i =0; i < currentContact.mobileNumber.size(); i++)
                    {
                        MobileNumberModel mobileNumber = currentContact.mobileNumber.get(i);
                        // Numbers are compared lowercased and with spaces removed, so typing 5551
                        // matches a stored "555 1234" because "5551234" contains "5551".
                        String sample = mobileNumber.getNumber().toLowerCase().replace(" ", "");
                        boolean numberMatches = sample.matches(pattern);
                        // A contact is added once, at its first matching number.
                        if (numberMatches != false)
                        {
                            filteredResults.add(currentContact);
                            break;
                        }
                    }
                }

                // If nothing matched and the constraint is null or the "" literal, the full list
                // is shown instead of an empty one.
                if(filteredResults.size()==0 && (constraint == null || constraint ==""))
                    filteredResults = originalData;

                results.count = filteredResults.size();
                results.values = filteredResults;

                return results;
            }


            // mData is swapped here, on the main thread, together with the redraw.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                mData = (ArrayList<ContactModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public final View mView;
            public final TextView contactName;
            public final TextView contactPhone;
            public final ImageView contactImage;

            public ViewHolder(View view)
            {
                super(view);
                mView = view;
                contactName = (TextView) view.findViewById(R.id.contactName);
                contactPhone = (TextView) view.findViewById(R.id.contactPhone);
                contactImage = (ImageView) view.findViewById(R.id.contactImage);
            }

            /**
             * Tints the contact image through sharedStyles, which the constructor sets only for
             * coupons other than VOZ.
             */
            public void styleViewHolder()
            {
                sharedStyles.vectorImageTint(contactImage);
            }

            @Override
            public String toString()
            {
                return super.toString() + " '" + contactName.getText() + "'";
            }
        }

    /**
     * The ContactModel object is put into the Intent as the "contact" extra, which requires
     * ContactModel to be Serializable or Parcelable.
     */
    public void showContactDialog(int position)
    {
        Intent intent = new Intent(activity, CallDialogActivity.class);
        intent.putExtra("contact", mData.get(position));
        activity.startActivity(intent);
    }

    /**
     * Drops any filter result and redraws the full list.
     */
    public void resetData()
    {
        mData = originalData;
        notifyDataSetChanged();
    }

    /**
     * Required by the MakeCallResponse interface; this adapter takes no action on the reply.
     */
    @Override
    public void onMakeCallResponse(JSONObject results)
    {

    }
}
