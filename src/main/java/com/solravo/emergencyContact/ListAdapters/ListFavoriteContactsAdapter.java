/*
 * Shows a combined contact list for picking or managing emergency contacts. updateList sorts the
 * emergency list and the other contacts by name, ignoring case, and joins them into merged with
 * emergency entries first. Rows are bound from filteredContact, which is either merged itself or a
 * subset from the name filter. In selection mode, tapping a row's icon moves the contact between
 * the two caller-owned lists, tracks it in selectedContacts keyed by number and caps the selection
 * at five; otherwise the tap goes to the CallBack as a popup request. Both passed-in lists are
 * sorted and changed in place.
 */
package com.solravo.emergencyContact.ListAdapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.emergencyContact.Models.FavoriteContact;

import de.hdodenhof.circleimageview.CircleImageView;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListFavoriteContactsAdapter extends RecyclerView.Adapter<ListFavoriteContactsAdapter.ViewHolder> implements Filterable {

    /**
     * Caller's list, sorted and changed in place; it must not be null, since updateList sorts it
     * unconditionally.
     */
    private final List<FavoriteContact> contacts;
    /**
     * May be null, as the management screen passes. Selection-mode toggles add to it and remove
     * from it, so selection mode needs a non-null list.
     */
    private final List<FavoriteContact> emergencyContacts;
    private Context context;
    private CallBack callback;
    /**
     * Points at merged after each updateList and at the filter's result after publishResults.
     */
    private List<FavoriteContact> filteredContact;
    private LinkedList<FavoriteContact> merged = new LinkedList<>();
    /**
     * Maps number to name, so contacts sharing a number share one entry.
     */
    private Map<String, String> selectedContacts = new HashMap<>();
    private Boolean buttonAddFavorite = false;

    public ListFavoriteContactsAdapter(Context context,
                                       CallBack callBack, List<FavoriteContact> emergencyContacts,
                                       List<FavoriteContact> contacts, Boolean buttonAddFavorite) {
        this.context = context;
        callback = callBack;
        this.emergencyContacts = emergencyContacts;
        this.contacts = contacts;
        this.buttonAddFavorite = buttonAddFavorite;
        updateList();
    }

    private void updateList() {
        merged.clear();

        if (emergencyContacts != null) {
            // Sorting mutates the caller's list, so the caller also sees the name order.
            Collections.sort(emergencyContacts, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
            merged.addAll(emergencyContacts);
        }

        Collections.sort(contacts, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
        merged.addAll(contacts);

        // Assigning merged drops any active filter, so after a toggle the full list is shown
        // again.
        filteredContact = merged;

        if (callback != null) {
            // The adapter's own notifyDataSetChanged is not invoked here; refreshing the rows is
            // left to the callback.
            callback.notifyDataSetChanged();
        }
    }

    public Map<String, String> getSelectedContacts() {
        return selectedContacts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FavoriteContact favoriteContact = filteredContact.get(position);
        holder.tvName.setText(favoriteContact.getName());
        holder.tvPhone.setText(favoriteContact.getNumber());
        if (favoriteContact.getImagen() != null) {
            holder.ivPhoto.setVisibility(View.VISIBLE);
            holder.tvLetterName.setVisibility(View.GONE);
            holder.ivPhoto.setImageBitmap(favoriteContact.getImagen());
        } else {
            holder.ivPhoto.setVisibility(View.GONE);
            holder.tvLetterName.setVisibility(View.VISIBLE);
            // Expects a non-empty name, because its first character becomes the placeholder
            // letter.
            holder.tvLetterName.setText(favoriteContact.getName().substring(0, 1));
            // Wrapping before setTint lets the letter background be tinted with the contact's
            // color string, such as "#64BC90", which Color.parseColor must accept.
            Drawable d = DrawableCompat.wrap(holder.tvLetterName.getBackground());
            DrawableCompat.setTint(d, Color.parseColor(favoriteContact.getColor()));
            holder.tvLetterName.setBackground(d);
        }
        if (buttonAddFavorite) {
            if (favoriteContact.getFavorite()) {
                holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_select));
                // Binding also records contacts already flagged as favorite, so they count toward
                // the limit once their rows have been bound.
                this.selectedContacts.put(favoriteContact.getNumber(), favoriteContact.getName());
            } else {
                holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_default));
            }
        } else {
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_vert));
        }

        holder.ivFavorite.setOnClickListener(v -> {
            if (buttonAddFavorite) {
                // The flag is flipped first, and the lists are then adjusted to match the new
                // value.
                favoriteContact.setFavorite(!favoriteContact.getFavorite());
                if (favoriteContact.getFavorite()) {
                    this.selectedContacts.put(favoriteContact.getNumber(), favoriteContact.getName());
                    // The limit is checked after insertion. With five already selected, a sixth
                    // put makes the size 6, so the flag, icon and map entry are rolled back. With
                    // four selected, the fifth stays and the contact moves from contacts to
                    // emergencyContacts.
                    if (this.selectedContacts.size() > 5) {
                        favoriteContact.setFavorite(false);
                        holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_default));
                        this.selectedContacts.remove(favoriteContact.getNumber());
                    } else {
                        emergencyContacts.add(favoriteContact);
                        contacts.remove(favoriteContact);
                    }
                } else {
                    this.selectedContacts.remove(favoriteContact.getNumber());
                    emergencyContacts.remove(favoriteContact);
                    contacts.add(favoriteContact);
                }
                // Rebuilds merged so the moved contact appears in its new section and new sorted
                // position.
                updateList();
            } else {
                // Outside selection mode the icon opens the host's popup for this row's number.
                callback.showPopupMenu(holder.ivFavorite, favoriteContact.getNumber());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredContact.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvPhone;
        private final TextView tvLetterName;
        private final CircleImageView ivPhoto;
        private final ImageView ivFavorite;

        private ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.favoriteContactName);
            tvPhone = v.findViewById(R.id.favoriteContactNumber);
            tvLetterName = v.findViewById(R.id.tvLetterName);
            ivPhoto = v.findViewById(R.id.favoriteContactImage);
            ivFavorite = v.findViewById(R.id.ivFavorite);
        }

        @Override
        public String toString() {
            return "MobileNumberViewHolder: " + tvPhone.getText();
        }
    }

    @Override
    public Filter getFilter() {
        // Copied here on the main thread: the filtering runs on a worker thread while a toggle may
        // rebuild merged.
        List<FavoriteContact> shown = new ArrayList<>(merged);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // An empty or null query returns the live merged list rather than the snapshot, so
                // later changes to merged show through.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.count = merged.size();
                    filterResults.values = merged;
                } else {
                    // Both sides are lower-cased, so "AN" matches "Ana" and "Juan" as a substring
                    // of the name.
                    String searchChr = constraint.toString().toLowerCase();
                    List<FavoriteContact> resultData = new ArrayList<>();

                    for (FavoriteContact contact : shown) {
                        if (contact.getName().toLowerCase().contains(searchChr)) {
                            resultData.add(contact);
                        }
                    }

                    filterResults.count = resultData.size();
                    filterResults.values = resultData;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result list becomes the bound list, so positions from now on index into it,
                // not into merged.
                filteredContact = (List<FavoriteContact>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the host screen: showPopupMenu receives a row's icon view and number, and
     * notifyDataSetChanged is called after each list rebuild.
     */
    public interface CallBack {
        void showPopupMenu(View v, String number);

        void notifyDataSetChanged();
    }
}
