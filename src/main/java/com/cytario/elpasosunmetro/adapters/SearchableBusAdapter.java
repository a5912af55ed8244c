package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.BusStop;

import java.util.ArrayList;

/**
 * Lists bus stops, filterable by id or name, and ticks one row. Positions passed to the listener
 * are indexes into the current filtered list.
 */
public class SearchableBusAdapter extends RecyclerView.Adapter<SearchableBusAdapter.SearchableBusViewHolder> implements Filterable {

    private final ArrayList<BusStop> busStopList;
    private final Context context;
    private ArrayList<BusStop> busStopListFilter;
    /**
     * Index into busStopListFilter of the ticked row; -1 means no row is ticked.
     */
    private int tickPosition = -1;
    /**
     * Each adapter keeps its own listener, so a closed screen is not held after it goes. It must be
     * set before the first row click.
     */
    private ClickListener clickListener;

    public SearchableBusAdapter(Context context, ArrayList<BusStop> busStopList) {
        this.context = context;
        this.busStopList = busStopList;
        // Starts as the same list object as busStopList, not a copy, so the unfiltered view shows
        // the full list.
        this.busStopListFilter = busStopList;
    }

    @NonNull
    @Override
    public SearchableBusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_search_by_bus_stop, parent, false);
        return new SearchableBusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchableBusViewHolder holder, int position) {
        BusStop busStop = busStopListFilter.get(position);
        holder.tvName.setText(busStop.getName());
        if (tickPosition == position) {
            holder.tickMark.setVisibility(View.VISIBLE);
            // Screen readers hear the stop name followed by the ada_selected string for the ticked
            // row.
            holder.itemView.setContentDescription(String.format("%s %s", busStop.getName(), context.getString(R.string.ada_selected)));
        } else {
            holder.tickMark.setVisibility(View.INVISIBLE);
            // A recycled row may still carry the selected description of its earlier stop.
            holder.itemView.setContentDescription(null);
        }
    }

    public BusStop getItem(int position) {
        return busStopListFilter.get(position);
    }

    @Override
    public int getItemCount() {
        return busStopListFilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The constraint must not be null, since toString() is called on it directly. An
                // empty string restores the full list. This runs on a worker thread, so the list
                // shown is left to publishResults.
                String charString = charSequence.toString();
                ArrayList<BusStop> results;
                if (charString.isEmpty()) {
                    results = busStopList;
                } else {
                    ArrayList<BusStop> filteredList = new ArrayList<>();
                    for (BusStop row : busStopList) {
                        // The id is matched as decimal text, ignoring case, so "12" matches id
                        // 312. The name match is case-sensitive.
                        if (String.valueOf(row.getId()).toLowerCase().contains(charString.toLowerCase()) || row.getName().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering, so the list shown and the row
                // count change together here. The tick was an index into the old rows.
                busStopListFilter = (ArrayList<BusStop>) filterResults.values;
                tickPosition = -1;
                notifyDataSetChanged();
            }
        };
    }

    class SearchableBusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final AppCompatTextView tvName;
        private final AppCompatImageView tickMark;

        public SearchableBusViewHolder(View itemView) {
            super(itemView);
            tickMark = itemView.findViewById(R.id.cb_tick);
            RelativeLayout mainView = itemView.findViewById(R.id.mainView);
            tvName = itemView.findViewById(R.id.tv_bus_stop_name);
            mainView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition() gives -1 while a layout is pending, which leaves no row ticked.
            tickPosition = getAdapterPosition();
            tickMark.setVisibility(View.VISIBLE);
            clickListener.onItemClick(getAdapterPosition(), view);
            // A full refresh is needed so the previously ticked row is rebound and its tick
            // hidden.
            notifyDataSetChanged();
        }

    }

    public void setOnItemClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void onItemClick(int position, View view);
        void onItemLongClick(int position, View view);
    }
}
