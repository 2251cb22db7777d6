/*
 * Binds a HelpButtonRoot's data list into a RecyclerView, with one help_button row per entry
 * showing its service name and an image that Picasso loads from image_url. Every row view gets
 * this adapter as its click listener. Clicks go on to the listener set through setListener, so the
 * receiver must identify the row from the clicked view itself.
 */
package com.solravo.emergencyContact.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.emergencyContact.Models.HelpButtonRoot;
import com.squareup.picasso.Picasso;

import io.cordova.publifon.R;

public class HelpButtonsAdapter extends RecyclerView.Adapter<HelpButtonsAdapter.HelpButtonsAdapterViewHolder> implements View.OnClickListener {
    /**
     * Null until setListener is called; clicks before then are ignored.
     */
    private View.OnClickListener listener;
    HelpButtonRoot data;
    Context context;

    public HelpButtonsAdapter(Context context, HelpButtonRoot data) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public HelpButtonsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_button, parent, false);

        // The same adapter instance handles every row, so no position is captured at this point.
        view.setOnClickListener(this);
        return new HelpButtonsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpButtonsAdapterViewHolder holder, int position) {

        holder.txtService.setText(data.data.get(position).service_name);
        Picasso.with(context).load(data.data.get(position).image_url).into(holder.imgService);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the wrapped list; changes to that list show only after the
        // adapter is notified.
        return data.data.size();
    }

    public class HelpButtonsAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView txtService;
        ImageView imgService;

        public HelpButtonsAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            txtService = itemView.findViewById(R.id.txtService);
            imgService = itemView.findViewById(R.id.imgEmergency);
        }
    }


    public void setListener(View.OnClickListener listener) {

        this.listener = listener;

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
