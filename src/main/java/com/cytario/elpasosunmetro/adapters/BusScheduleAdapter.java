/*
 * Shows one row per StopTime with its arrival time, shading even rows with the ticket-row color
 * and odd rows white. The list reference given to the constructor is kept, so the owner's later
 * edits appear after it notifies the adapter.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.StopTime;

import java.util.ArrayList;

public class BusScheduleAdapter extends RecyclerView.Adapter<BusScheduleAdapter.BusScheduleViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used for color lookups in onBindViewHolder,
     * so it is null until the first holder is created; RecyclerView creates a holder before
     * binding it.
     */
    private Context context;
    private final ArrayList<StopTime> stopTimes;

    public BusScheduleAdapter(ArrayList<StopTime> stopTimes) {
        this.stopTimes = stopTimes;
    }

    @NonNull
    @Override
    public BusScheduleAdapter.BusScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.row_bus_schedule, parent, false);
        return new BusScheduleAdapter.BusScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BusScheduleAdapter.BusScheduleViewHolder holder, int position) {
        if (stopTimes.size() > 0) {
            StopTime stopTime = stopTimes.get(position);
            // Positions 0, 2, 4 get colorRowTicket and 1, 3, 5 colorWhite; both branches set a
            // color so a recycled row never keeps its earlier shade.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRowTicket));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
            holder.tvTime.setText(stopTime.getArrivalTime());
        }
    }

    @Override
    public int getItemCount() {
        return stopTimes.size();
    }

    public static class BusScheduleViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView tv2, tvTime;

        public BusScheduleViewHolder(@NonNull View itemView) {
            super(itemView);
            tv2 = itemView.findViewById(R.id.tv_2);
            tvTime = itemView.findViewById(R.id.current_time_value);
        }
    }
}
