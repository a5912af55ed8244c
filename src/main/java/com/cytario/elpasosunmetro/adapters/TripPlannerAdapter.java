/*
 * Lists saved trip searches, each row showing the origin and destination addresses on alternating
 * background shades. Taps and long presses on a row go to one ClickListener kept in a static
 * field, so every TripPlannerAdapter shares it. The latest setOnItemClickListener call on any
 * instance replaces it for all of them, and it must be set before the first tap, or the handlers
 * throw NullPointerException. The context comes from the parent in onCreateViewHolder and is used
 * in onBindViewHolder for colors and strings.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.TripPlanner;

import java.util.ArrayList;

public class TripPlannerAdapter extends RecyclerView.Adapter<TripPlannerAdapter.TripPlannerViewHolder> {
    private final ArrayList<TripPlanner> searchHistoryList;
    private Context context;
    /**
     * Being static, this reference stays alive, along with whatever object supplied it, until
     * another listener replaces it.
     */
    private static ClickListener clickListener;

    public TripPlannerAdapter(ArrayList<TripPlanner> searchHistoryList){
        this.searchHistoryList = searchHistoryList;
    }

    @NonNull
    @Override
    public TripPlannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.row_trip_planner, parent, false);
        return new TripPlannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TripPlannerViewHolder holder, int position) {
        // Even positions get colorRowTicket and odd ones white; for example rows 0 and 2 are
        // tinted and row 1 is white.
        if (position % 2 == 0){
            holder.mainView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRowTicket));
        } else {
            holder.mainView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        if (searchHistoryList.size() > 0){
            // Each search needs a non-null origin and destination. Each line reads as a resource
            // label, a colon, then the full address.
            TripPlanner tripPlannerSearch = searchHistoryList.get(position);
            holder.tvOriginLocation.setText(String.format("%s: %s", context.getResources().getString(R.string.text_current_location), tripPlannerSearch.getOrigin().getFullAddress()));
            holder.tvDestinationLocation.setText(String.format("%s: %s", context.getResources().getString(R.string.text_destination), tripPlannerSearch.getDestination().getFullAddress()));
        }
    }

    @Override
    public int getItemCount() {
        return searchHistoryList.size();
    }

    public static class TripPlannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private final AppCompatTextView tvOriginLocation;
        private final AppCompatTextView tvDestinationLocation;
        private final ConstraintLayout mainView;
        public TripPlannerViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.mainView);
            tvOriginLocation = itemView.findViewById(R.id.tv_current_loc);
            tvDestinationLocation = itemView.findViewById(R.id.tv_destination_loc);

            mainView.setOnClickListener(this);
            mainView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index, or RecyclerView.NO_POSITION (-1)
            // if the item was removed before layout ran; that value is passed on unchecked.
            TripPlannerAdapter.clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View view) {
            TripPlannerAdapter.clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so lifting the finger delivers no
            // onItemClick after onItemLongClick.
            return true;
        }
    }

    /**
     * Although this is an instance method, it writes the static field, so it also changes the
     * listener used by every other instance.
     */
    public void setOnItemClickListener(ClickListener clickListener){
        TripPlannerAdapter.clickListener = clickListener;
    }

    /**
     * onItemClick receives taps and onItemLongClick receives long presses; both get the adapter
     * position and the row's mainView.
     */
    public interface ClickListener{
        void onItemClick(int position, View view);
        void onItemLongClick(int position, View view);
    }
}
