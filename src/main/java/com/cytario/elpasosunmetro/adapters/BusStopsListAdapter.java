/*
 * Lists bus stops, one row each with the stop id, name and description, in alternating row colors.
 * The constructor's context is used both to inflate rows and to resolve colors, and the list
 * reference it receives is kept rather than copied.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.BusStop;

import java.util.ArrayList;

public class BusStopsListAdapter extends RecyclerView.Adapter<BusStopsListAdapter.BusStopsListViewHolder> {

    private final Context context;
    private final ArrayList<BusStop> list;

    public BusStopsListAdapter(Context context, ArrayList<BusStop> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public BusStopsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.row_bus_stop_list, parent, false);
        return new BusStopsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BusStopsListViewHolder holder, int position) {
        // Even positions get colorRowTicket and odd ones colorWhite; setting a color in both
        // branches keeps recycled rows from showing a stale shade.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRowTicket));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        BusStop busStop = list.get(position);
        holder.tvRouteNumber.setText(busStop.getId());
        holder.tvTitle.setText(busStop.getName());
        holder.tvDescription.setText(busStop.getDescription());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the three TextViews once per inflated row, so each bind only sets text.
     */
    static class BusStopsListViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle, tvDescription, tvRouteNumber;

        public BusStopsListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.title_text);
            tvRouteNumber = itemView.findViewById(R.id.route_number_text);
            tvDescription = itemView.findViewById(R.id.description_text);
        }

    }

    /**
     * Callback shape carrying the tapped row's position and view; this adapter attaches no click
     * listeners itself.
     */
    public interface ClickListener {
        void onItemClick(int position, View view);
    }

}
