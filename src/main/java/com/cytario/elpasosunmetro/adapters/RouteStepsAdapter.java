/*
 * Draws a route's steps as a row of small cells, each an icon with a label and an arrow leading to
 * the next. Transit steps show the line's short name on the line's color, with the vehicle icon
 * loaded by Picasso or a bus icon when no icon value is given. Other steps show a walking icon and
 * the step's duration on the primary color.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.managers.TripPlanningManager;
import com.cytario.elpasosunmetro.model.Line;
import com.cytario.elpasosunmetro.model.Step;
import com.cytario.elpasosunmetro.model.TransitStep;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RouteStepsAdapter extends RecyclerView.Adapter<RouteStepsAdapter.ViewHolder> {

    private final ArrayList<Step> steps;
    private Context context;

    public RouteStepsAdapter(ArrayList<Step> steps) {
        this.steps = steps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.column_transit_step, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Step step = steps.get(position);
        // A reused view drops the icons and text color of the step it showed before.
        holder.image.setImageDrawable(null);
        holder.image.setBackground(null);
        holder.text.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

        // A step whose travel mode equals TripPlanningManager's transit mode must be a
        // TransitStep, since it is cast to read its line.
        if (step.getTravelMode().equals(TripPlanningManager.getInstance().getTravelModeTransit())) {
            Line line = ((TransitStep) step).getTransitDetails().getLine();
            holder.text.setText(line.getShortName());
            // A non-empty color goes to Color.parseColor, so it must be in a form that method
            // accepts, such as "#RRGGBB"; an empty one gives light gray with black text in place
            // of the reset white.
            if (line.getColor().length() > 0) {
                holder.text.setBackgroundColor(Color.parseColor(line.getColor()));
            } else {
                holder.text.setBackgroundColor(Color.LTGRAY);
                holder.text.setTextColor(Color.BLACK);
            }
            if (line.getLocalVehicleIconUrl().length() > 0) {
                Picasso.get()
                        .load("http://" + line.getLocalVehicleIconUrl().replaceFirst("//", ""))
                        .into(holder.image);
            } else {
                holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_bus));
            }
        } else {
            holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.walk));
            holder.text.setText(step.getDuration());
            holder.text.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Only the last step hides its arrow; the else branch shows it again on views reused from
        // a last position.
        if (position == steps.size() - 1) {
            holder.rightArrow.setVisibility(View.GONE);
        } else {
            holder.rightArrow.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView rightArrow;
        final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            rightArrow = itemView.findViewById(R.id.right_arrow);
            text = itemView.findViewById(R.id.image_description);
        }
    }
}
