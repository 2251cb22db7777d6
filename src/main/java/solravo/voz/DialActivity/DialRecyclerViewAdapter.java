/*
 * Lists recent calls from the RecentCallsModel database in the same row layout as the contacts
 * list. Each row shows the stored contact name, or "Desconocido", above the number. Tapping a row
 * turns the call into a ContactModel with one number and opens CallDialogActivity with it, the
 * same way the contacts list does. The coupon type and SharedStyles are loaded from shared
 * preferences as in the contact adapter, but only when an activity is given. mData and
 * originalData start as the same list, and resetData points mData back at it.
 */
package solravo.voz.DialActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;
import solravo.voz.RecentCallsModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class DialRecyclerViewAdapter extends RecyclerView.Adapter<DialRecyclerViewAdapter.ViewHolder> implements Filterable, VozWebServices.MakeCallResponse
{

    private final String TAG = "ContactRecyclerView";
    /**
     * The list on screen; it starts as the same object as originalData.
     */
    private ArrayList<RecentCallsModel.Call> mData;
    private final ArrayList<RecentCallsModel.Call> originalData;
    private final ContactFragment.OnContactInteractionListener mListener;
    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;
    private final Activity activity;
    public SharedPreferences sharedPreferences;

    public DialRecyclerViewAdapter(ArrayList<RecentCallsModel.Call> data, ContactFragment.OnContactInteractionListener listener, Activity activity)
    {
        originalData = data;
        mData = data;
        mListener = listener;
        this.activity = activity;

        // Preferences, coupon type and styles are read only when an activity is given; otherwise
        // these three fields stay null.
        if (activity != null)
        {
            sharedPreferences = activity.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
            int couponTypeCode = sharedPreferences.getInt("couponType", -1);
            // The stored code is used as an index into CouponType.values(), so it has to be the
            // ordinal of one of its constants.
            couponType = ExtendedValidationActivity.CouponType.values()[couponTypeCode];

            if(couponType != ExtendedValidationActivity.CouponType.VOZ)
            {
                sharedStyles = new SharedStyles(activity, Utils.getCouponObject((sharedPreferences.getString("jsonResponse", ""))));
            }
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
        // A null or empty contactName marks a number with no matching contact; such rows get the
        // "Desconocido" label and no icon tint.
        if(mData.get(position).contactName != null && !mData.get(position).contactName.equals(""))
        {
            holder.contactName.setText(mData.get(position).contactName);

            if(couponType != ExtendedValidationActivity.CouponType.VOZ)
                sharedStyles.vectorImageTint(holder.contactImage);
        }
        else
        {
            holder.contactName.setText("Desconocido");
        }

        // The number is shown exactly as stored in the call record.
        holder.contactPhone.setText(mData.get(position).number);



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
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint)
            {
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results)
            {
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
         * Tints the contact image through sharedStyles, which is set only when an activity was
         * given and the coupon is not VOZ.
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
     * Builds a ContactModel holding only this call's number, so CallDialogActivity gets the same
     * "contact" extra as from the contacts list. Missing fields get defaults: a null type becomes
     * "Reciente", a null name becomes the number, and a null id becomes "0". For example, a call
     * to 5551234 with no stored name or id opens the dialog for a contact named 5551234 with id
     * "0".
     */
    public void showContactDialog(int position)
    {
        ContactModel model = new ContactModel();

        String numberType = mData.get(position).numberType == null ? "Reciente" : mData.get(position).numberType;
        model.mobileNumber.add(new MobileNumberModel(mData.get(position).number, numberType));
        model.name = mData.get(position).contactName == null ? mData.get(position).number : mData.get(position).contactName;
        model.id = mData.get(position).contactId == null ? "0" : mData.get(position).contactId;

        Intent intent = new Intent(activity, CallDialogActivity.class);
        intent.putExtra("contact", model);
        activity.startActivity(intent);
    }

    /**
     * Points mData back at the full list and redraws.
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
