/*
 * Shows transit route options, one row per GoogleRoute with its fare, the first leg's duration and
 * departure and arrival times, and a nested horizontal RecyclerView of that leg's steps built by
 * RouteStepsAdapter. Tapping a row hands its GoogleRoute to the OnRouteClick given at
 * construction.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.DirectionTransit;
import com.cytario.elpasosunmetro.model.GoogleRoute;

import java.util.ArrayList;

public class DirectionRoutesAdapter extends RecyclerView.Adapter<DirectionRoutesAdapter.ViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder and used in onBindViewHolder to build the nested
     * list's layout manager.
     */
    private Context context;
    private final ArrayList<GoogleRoute> googleRoutes;
    private final OnRouteClick onRouteClick;

    public DirectionRoutesAdapter(ArrayList<GoogleRoute> googleRoutes, OnRouteClick onRouteClick) {
        this.googleRoutes = googleRoutes;
        this.onRouteClick = onRouteClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        context = parent.getContext();
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transit, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoogleRoute googleRoute = googleRoutes.get(position);
        holder.fare.setText(googleRoute.getFare());
        // Each bind gives the row's inner list a new horizontal LinearLayoutManager and, below, a
        // new adapter or null.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Only the first leg is shown. With no legs, the row shows only the fare and no times or
        // steps.
        if (googleRoute.getLegs().size() > 0) {
            RouteStepsAdapter routeStepsAdapter = new RouteStepsAdapter(googleRoute.getLegs().get(0).getSteps());
            holder.recyclerView.setAdapter(routeStepsAdapter);
            DirectionTransit transit = googleRoute.getLegs().get(0);
            holder.duration.setText(transit.getDuration());
            holder.startTime.setText(transit.getDepartureTime());
            holder.endTime.setText(String.format("\u2014 %s", transit.getArrivalTime()));
        } else {
            // Clearing every field matters because holders are recycled: otherwise a row without
            // legs would keep the previous route's steps and times.
            holder.recyclerView.setAdapter(null);
            holder.duration.setText("");
            holder.startTime.setText("");
            holder.endTime.setText("");
        }

        // The lambda captures this bind's googleRoute, so a recycled holder reports the route it
        // currently shows.
        holder.itemView.setOnClickListener(view -> onRouteClick.onClicked(googleRoute));

    }

    @Override
    public int getItemCount() {
        return googleRoutes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;
        private final TextView fare, duration, startTime, endTime, instructions;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fare = itemView.findViewById(R.id.price);
            duration = itemView.findViewById(R.id.duration);
            startTime = itemView.findViewById(R.id.start_time);
            endTime = itemView.findViewById(R.id.end_time);
            recyclerView = itemView.findViewById(R.id.steps_list);
            instructions = itemView.findViewById(R.id.instructions);
        }

    }

    /**
     * Receives the GoogleRoute of the tapped row.
     */
    public interface OnRouteClick {
        void onClicked(GoogleRoute route);
    }

}
