/*
 * Shows the bus stops from the BusStopsManager singleton in a vertical list and sets up
 * MainActivity's shared toolbar for this screen. Three buttons lead elsewhere: one opens a search
 * dialog over the same stop list, and the other two start the routes and trip planner activities.
 * In the dialog, the search filter, the row tap and the OK button share the tapPosition field. As
 * a result, a stop is opened only after a tap made since the last edit of the search text.
 */
package com.cytario.elpasosunmetro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.BusStopsListAdapter;
import com.cytario.elpasosunmetro.adapters.SearchableBusAdapter;
import com.cytario.elpasosunmetro.managers.BusStopsManager;
import com.cytario.elpasosunmetro.model.BusStop;

import java.util.ArrayList;

/**
 * Lists the bus stops held by BusStopsManager. Buttons open a search-by-stop-id dialog, the
 * routes and the trip planner.
 */
public class BusStopsListFragment extends Fragment {

    /**
     * Holds the inflated layout across onCreateView calls, so the views and their listeners are
     * built once per fragment instance.
     */
    private View view;
    private ArrayList<BusStop> listBusStops;

    /**
     * Row index in the search dialog's current rows, where -1 means no row is chosen; it is reset
     * on every search edit and after a stop is opened.
     */
    private int tapPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.fragment_list_bus_stop, container, false);
            initAndSetViews(this.view);
        }
        return this.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initAndSetViews(View view) {
        // The list and the search dialog adapter both read this field.
        listBusStops = BusStopsManager.getInstance().getBusStops();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_bus_stops);
        AppCompatButton btnStopId = view.findViewById(R.id.btn_stop_id);
        AppCompatButton btnRoute = view.findViewById(R.id.btn_route);
        AppCompatButton btnTripPlanner = view.findViewById(R.id.btn_trip_planner);

        ((MainActivity) requireActivity()).getIvBackButton().setVisibility(View.GONE);
        ((MainActivity) requireActivity()).getSwitchMapToListView().setVisibility(View.VISIBLE);
        ((MainActivity) requireActivity()).getTvTitle().setText(getResources().getString(R.string.title_my_bus));

        btnStopId.setOnClickListener(view1 -> openSearchableDialog());
        btnRoute.setOnClickListener(v -> startActivity(new Intent(getContext(), RoutesActivity.class)));

        btnTripPlanner.setOnClickListener(v -> startActivity(new Intent(getContext(), TripPlannerActivity.class)));

        BusStopsListAdapter adapter = new BusStopsListAdapter(getContext(), listBusStops);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The dialog cannot be cancelled, so only Cancel or OK closes it. Typing filters the rows,
     * tapping a row records tapPosition, and OK needs a recorded tap to open that stop's
     * timetable.
     */
    private void openSearchableDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dig_search_by_bus_stop_id_layout_new);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        AppCompatButton cancelBtn = dialog.findViewById(R.id.cancel_btn);
        AppCompatButton okBtn = dialog.findViewById(R.id.ok_btn);
        SearchableBusAdapter adapter = new SearchableBusAdapter(getContext(), listBusStops);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        EditText editText = dialog.findViewById(R.id.search_edt);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on the full current text after every edit, so deleting characters widens
                // the results again. The rows change, so an earlier tap no longer picks a stop.
                tapPosition = -1;
                adapter.getFilter().filter(s.toString());
            }
        });
        adapter.setOnItemClickListener(new SearchableBusAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.e("onItemClick", "onItemClick position: " + position);
                // Only records the position; nothing opens until OK is pressed, and a later search
                // edit clears this choice.
                tapPosition = position;
            }

            @Override
            public void onItemLongClick(int position, View v) {
                Log.e("onItemLongClick", "onItemLongClick position: " + position);
            }
        });
        // If no row has been tapped since the last edit, OK keeps the dialog open and shows a
        // toast instead.
        okBtn.setOnClickListener(v -> {
            if (tapPosition >= 0) {
                dialog.dismiss();
                if(listBusStops.size()>0){
                    // The stop is read through the adapter with the same index its click listener
                    // reported, not from listBusStops by position.
                    final BusStop selectedBus = adapter.getItem(tapPosition);
                    // Cleared so the next dialog starts with no choice until a row is tapped.
                    tapPosition = -1;
                    Intent intent = new Intent(getContext(), BusScheduleActivity.class);
                    // Passing an object as an extra requires BusStop to be Parcelable or
                    // Serializable; BusScheduleActivity reads it under the key "busStop".
                    intent.putExtra("busStop", selectedBus);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getContext(), "Please select a stop", Toast.LENGTH_LONG).show();
            }
        });
        // Cancel only dismisses the dialog; tapPosition keeps its value until the next search edit
        // or a successful OK.
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
