/*
 * Shows the route options of TripPlanningManager's selected trip plan through
 * DirectionRoutesAdapter, so that plan must be set before the view is created. The click callback
 * given to the constructor is passed to the adapter. On each resume the fragment sets the title of
 * its host, which it casts to MapsDirectionActivity.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.DirectionRoutesAdapter;
import com.cytario.elpasosunmetro.managers.TripPlanningManager;

/**
 * The route options of the selected trip plan. A tap hands the route to the callback, which
 * stores it in RouteManager.
 */
public class BottomSheetRouteListFragment extends Fragment {

    /**
     * Set only by the one-argument constructor and passed as it is to the adapter.
     */
    DirectionRoutesAdapter.OnRouteClick onRouteClick;

    /**
     * When the framework recreates the fragment it uses this constructor, so onRouteClick is then
     * null.
     */
    public BottomSheetRouteListFragment() {
    }

    public BottomSheetRouteListFragment(DirectionRoutesAdapter.OnRouteClick onRouteClick) {
        this.onRouteClick = onRouteClick;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_route_list, container, false);
        RecyclerView list = view.findViewById(R.id.routes_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new DirectionRoutesAdapter(TripPlanningManager.getInstance().getSelectedTripPlan().getGoogleRoutes(), onRouteClick));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the details screen brings the list title back.
        ((MapsDirectionActivity) requireActivity()).setTitle(getString(R.string.text_title_direction));
    }
}
