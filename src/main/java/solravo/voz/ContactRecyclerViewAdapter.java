/*
 * Displays contacts in a RecyclerView with the name, the first number, and either the photo or the
 * first letter of the name. It filters the list by a case-insensitive substring of the name and
 * opens CallDialogActivity for a tapped contact. originalData keeps the full list while mData
 * holds what is shown. getFilter builds a filtered list from originalData, publishResults swaps it
 * into mData, and resetData restores the full list. For coupon types other than VOZ, a
 * SharedStyles built from the stored "jsonResponse" tints the images; VOZ uses the app's primary
 * color instead.
 */
package solravo.voz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;
import com.solravo.voz.CallDialogActivity;
import com.solravo.voz.ContactFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.Model.ContactModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactRecyclerViewAdapter.ViewHolder> implements Filterable, VozWebServices.MakeCallResponse {
    private final String TAG = "ContactRecyclerView";
    private final ArrayList<ContactModel> originalData;
    private ArrayList<ContactModel> mData;
    private final ContactFragment.OnContactInteractionListener mListener;
    private final Activity activity;

    private ExtendedValidationActivity.CouponType couponType ;
    private SharedPreferences sharedPreferences;
    private SharedStyles sharedStyles;

    public ContactRecyclerViewAdapter(ArrayList<ContactModel> items, ContactFragment.OnContactInteractionListener listener, Activity activity) {
        // Both fields start out pointing to the same list; filtering replaces only mData.
        originalData = items;
        mData = items;
        mListener = listener;
        this.activity = activity;

        if(activity != null) {
            sharedPreferences = activity.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
            // The coupon type is stored as an ordinal and mapped back through values(); for
            // example, 0 gives the first constant.
            couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType",-1)];

            if(couponType != ExtendedValidationActivity.CouponType.VOZ){
                // sharedStyles exists only for types other than VOZ, and its uses in bind and in
                // ViewHolder are guarded by the same check.
                sharedStyles = new SharedStyles(activity,Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.contactName.setText(mData.get(position).name);
        // Only the first number is shown. AsyncContactQuery creates a model only when it adds a
        // number, so that list is never empty for its models.
        holder.contactPhone.setText(mData.get(position).mobileNumber.get(0).getNumber());

        if(mData.get(position).photo != null){
            holder.contactImage.setImageBitmap(mData.get(position).photo);
            SharedStyles.vectorImageTransparent(holder.contactImage);
            holder.contactImage.setVisibility(View.VISIBLE);
            holder.tvLetterName.setVisibility(View.GONE);
        } else {
            holder.contactImage.setVisibility(View.GONE);
            holder.tvLetterName.setVisibility(View.VISIBLE);
            // When there is no photo, the first character of the name stands in for the image.
            holder.tvLetterName.setText(mData.get(position).name.substring(0,1));

            Drawable unwrappedDrawable = holder.tvLetterName.getBackground();
            // The background is wrapped with DrawableCompat so that tinting works on older API
            // levels.
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            holder.tvLetterName.setBackground(wrappedDrawable);
            if(couponType != ExtendedValidationActivity.CouponType.VOZ){
                sharedStyles.vectorImageTint(holder.contactImage);
            } else {
                holder.contactImage.setColorFilter(activity.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // The position is captured when the row is bound, and the dialog reads mData at that
        // index.
        holder.mView.setOnClickListener(v -> showContactDialog(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                // The search text is matched literally, not as a regular expression, and
                // without regard to case
                String pattern = "^.*"+Pattern.quote(String.valueOf(constraint).toLowerCase())+".*$";

                ArrayList<ContactModel> filteredList = new ArrayList<ContactModel>();
                for(ContactModel contact : originalData)
                {
                    if(contact.name.toLowerCase().matches(pattern))
                    {
                        filteredList.add(contact);
                    }
                }

                // When nothing matched and the constraint is null, the full list is returned
                // instead of an empty one.
                if(filteredList.size() == 0 && (("" == constraint) || (constraint == null))){
                    filteredList = originalData;
                }

                FilterResults filterResults = new FilterResults();

                filterResults.count = filteredList.size();
                // performFiltering runs on a worker thread and only builds a new list; mData is
                // not touched here.
                filterResults.values = filteredList;

                return filterResults;
            }


            // mData is swapped here, on the main thread, together with the redraw.
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mData = (ArrayList<ContactModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onMakeCallResponse(JSONObject response) {

    }

    /**
     * Its constructor reads the adapter's couponType, so the adapter constructor must already have
     * set it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView contactName;
        private final TextView contactPhone;
        private final CircleImageView contactImage;
        private final TextView tvLetterName;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            contactName = view.findViewById(R.id.contactName);
            contactPhone = view.findViewById(R.id.contactPhone);
            contactImage = view.findViewById(R.id.contactImage);
            tvLetterName = view.findViewById(R.id.tvLetterName);

            if(couponType != ExtendedValidationActivity.CouponType.VOZ) {
                styleViewHolder();
            }
        }

        public void styleViewHolder(){
            sharedStyles.vectorImageTint(contactImage);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contactName.getText() + "'";
        }
    }

    public void showContactDialog(int position) {

        Intent callDialog = new Intent(activity, CallDialogActivity.class);
        // putExtra with an object requires ContactModel to be Serializable or Parcelable.
        callDialog.putExtra("contact", mData.get(position));

        activity.startActivity(callDialog);
    }

    /**
     * Restores the unfiltered list without running the filter.
     */
    public void resetData() {
        mData = originalData;
        notifyDataSetChanged();
    }
}
