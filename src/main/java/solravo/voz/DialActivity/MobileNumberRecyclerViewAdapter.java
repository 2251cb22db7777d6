/*
 * Shows a contact's phone numbers as single-choice rows, each with a radio button, the number and
 * its type. Only one row stays checked: the adapter remembers the last checked button and its
 * position and unchecks that button when another row is checked. Each check reports the chosen
 * number and type to the OnPhoneSelected callback. Tapping anywhere on a row toggles its button.
 * When SharedStyles is given, it styles each row as its holder is built.
 */
package solravo.voz.DialActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.cordova.publifon.R;

import java.util.List;

import solravo.DynamicStyles.SharedStyles;
import solravo.voz.Model.MobileNumberModel;

public class MobileNumberRecyclerViewAdapter extends RecyclerView.Adapter<MobileNumberRecyclerViewAdapter.ViewHolder> {

    private final List<MobileNumberModel> phoneNumbers;
    private OnPhoneSelected onPhoneSelected;
    /**
     * Button of the row checked last; it is unchecked when a different position gets checked.
     */
    private RadioButton lastChecked;
    /**
     * Position of the chosen row, or -1 when none has been chosen; each bind compares its position
     * with it to restore the check.
     */
    private int lastCheckedPos = -1;
    private SharedStyles sharedStyles;

    public interface OnPhoneSelected {
        void onPhoneSelected(String phoneNumber, String phoneType);
    }

    public MobileNumberRecyclerViewAdapter(List<MobileNumberModel> phoneNumbers, OnPhoneSelected onPhoneSelected, SharedStyles sharedStyles) {
        this.phoneNumbers = phoneNumbers;
        this.onPhoneSelected = onPhoneSelected;
        this.sharedStyles = sharedStyles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_number, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.phoneNumber.setText(phoneNumbers.get(position).getNumber());
        holder.phoneType.setText(phoneNumbers.get(position).getType());

        // Recycled rows keep the checked state of the row they showed before. The row is checked
        // only if it is the remembered choice, with the old row's listener taken off first.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked(false);
        holder.radioButton.setChecked(position == lastCheckedPos);

        // Tapping the row toggles the button; when the button becomes checked, the listener below
        // handles it.
        holder.mView.setOnClickListener(v -> holder.radioButton.toggle());

        // Only a check is reported; when setChecked(false) unchecks the old row, that row's
        // listener runs with isChecked false and does nothing. For example, with row 0 checked,
        // checking row 2 unchecks row 0's button, sets lastCheckedPos to 2 and sends row 2's
        // number and type.
        holder.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (position != lastCheckedPos) {
                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                    }
                }
                lastChecked = holder.radioButton;
                lastCheckedPos = position;
                // Number and type are read back from the row's text views, which were filled from
                // phoneNumbers at the top of this bind.
                onPhoneSelected.onPhoneSelected(holder.phoneNumber.getText().toString(), holder.phoneType.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return phoneNumbers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final RadioButton radioButton;
        private final TextView phoneNumber;
        private final TextView phoneType;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            phoneNumber = (TextView) view.findViewById(R.id.phone_number);
            phoneType = (TextView) view.findViewById(R.id.phone_type);

            // sharedStyles belongs to the enclosing adapter and is assigned in its constructor, so
            // it is already set by the time any holder is built.
            if (sharedStyles != null)
                styleViewHolder();
        }

        /**
         * Styles the row background, the radio button and both text views from the shared coupon
         * styles.
         */
        private void styleViewHolder() {
            sharedStyles.layoutBackgroud(mView);
            sharedStyles.commonRadioButton(radioButton);
            sharedStyles.commonText(phoneNumber);
            sharedStyles.commonText(phoneType);
        }

        @Override
        public String toString() {
            return "MobileNumberViewHolder: " + phoneNumber.getText();
        }
    }
}
