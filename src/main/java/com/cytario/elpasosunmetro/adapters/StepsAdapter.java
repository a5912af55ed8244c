/*
 * Shows trip directions in a RecyclerView, one row per Step, each with its distance and its
 * HTML-formatted instructions. Walking steps then fill a nested list from their own sub-steps
 * through a new StepsAdapter, so directions nest as deep as the data goes. Transit steps instead
 * show a container with the departure time, exit stop and arrival time. The context is captured in
 * onCreateViewHolder and reused while binding, which relies on RecyclerView creating a holder
 * before it binds that holder.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.managers.TripPlanningManager;
import com.cytario.elpasosunmetro.model.Step;
import com.cytario.elpasosunmetro.model.TransitStep;
import com.cytario.elpasosunmetro.model.WalkingStep;

import java.util.ArrayList;

public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.ViewHolder> {

    private final ArrayList<Step> steps;
    /**
     * Null until the first onCreateViewHolder; each nested adapter takes its own context from its
     * own parent.
     */
    private Context context;

    public StepsAdapter(ArrayList<Step> steps) {
        this.steps = steps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_step, parent, false);
        return new StepsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Step step = steps.get(position);
        holder.distance.setText(step.getDistance());
        // FROM_HTML_OPTION_USE_CSS_COLORS lets CSS color names in the instruction markup take
        // effect; this two-argument fromHtml exists from API 24.
        holder.instructions.setText(Html.fromHtml(step.getInstructions(), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
        // A reused row drops the icon and sub-steps of the step it showed before.
        holder.iconMode.setImageDrawable(null);
        holder.recyclerView.setAdapter(null);
        // The mode is compared with equals against the manager's walking value, so getTravelMode
        // must not return null; every other mode falls to the transit branch.
        if (step.getTravelMode().equals(TripPlanningManager.getInstance().getTravelModeWalking())) {
            holder.transitContainer.setVisibility(View.GONE);
            WalkingStep walkingStep = (WalkingStep) step;
            // An empty sub-step list leaves the row with no icon and no nested adapter, since both
            // were cleared above, and the transit container stays hidden.
            if (walkingStep.getSteps().size() > 0) {
                holder.iconMode.setImageResource(R.drawable.walk);
                // Recursion: the sub-steps get a fresh adapter, which may itself nest further
                // walking steps.
                holder.recyclerView.setAdapter(new StepsAdapter(walkingStep.getSteps()));
                // A new LinearLayoutManager is attached on each such bind, giving the nested list
                // a vertical layout.
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        } else {
            holder.iconMode.setImageResource(R.drawable.icon_bus);
            holder.transitContainer.setVisibility(View.VISIBLE);
            // Any step whose mode is not walking must be a TransitStep, or this cast throws
            // ClassCastException; its transit details must also be non-null for the three lines
            // below.
            TransitStep transitStep = (TransitStep) step;
            holder.departureTime.setText(String.format("Scheduled Departure Time: %s", transitStep.getTransitDetails().getDepartureTime()));
            holder.exitAt.setText(String.format("Exit at: %s", transitStep.getTransitDetails().getArrivalStop()));
            holder.arrivalTime.setText(String.format("Scheduled Arrival Time: %s", transitStep.getTransitDetails().getArrivalTime()));
        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView instructions;
        final TextView distance;
        final RecyclerView recyclerView;
        final TextView arrivalTime;
        final TextView departureTime;
        final ConstraintLayout transitContainer;
        final ImageView iconMode;
        final TextView exitAt;

        public ViewHolder(View itemView) {
            super(itemView);
            instructions = itemView.findViewById(R.id.instructions);
            distance = itemView.findViewById(R.id.distance);
            recyclerView = itemView.findViewById(R.id.list);
            arrivalTime = itemView.findViewById(R.id.arrival_time);
            departureTime = itemView.findViewById(R.id.departure_time);
            transitContainer = itemView.findViewById(R.id.transit_container);
            iconMode = itemView.findViewById(R.id.icon_mode);
            exitAt = itemView.findViewById(R.id.exit_at);
        }
    }
}
