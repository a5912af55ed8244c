/*
 * Builds the step-by-step view of whichever route RouteManager holds as selected, so that
 * selection must be set before this fragment is shown. The steps of every leg are flattened into
 * one list, in leg order, and handed to StepsAdapter. The header repeats the first leg's times and
 * duration. On resume the fragment sets the title of its host, which it casts to
 * MapsDirectionActivity, so it can only live inside that activity.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.StepsAdapter;
import com.cytario.elpasosunmetro.managers.RouteManager;
import com.cytario.elpasosunmetro.model.DirectionTransit;
import com.cytario.elpasosunmetro.model.GoogleRoute;
import com.cytario.elpasosunmetro.model.Step;

import java.util.ArrayList;

/**
 * The steps of the route selected in RouteManager, all legs in order. Back (toolbar or device)
 * pops this screen off the back stack and the list shows again.
 */
public class BottomSheetRouteDetailsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_route_details, container, false);
        TextView summary = view.findViewById(R.id.route_summary);
        RecyclerView list = view.findViewById(R.id.steps_list);

        GoogleRoute route = RouteManager.getInstance().getSelectedGoogleRoute();
        // Flattened in leg order: legs A (2 steps) and B (3 steps) give five rows, with A's two
        // first.
        ArrayList<Step> steps = new ArrayList<>();
        for (DirectionTransit leg : route.getLegs()) {
            steps.addAll(leg.getSteps());
        }
        // With no legs the summary view is left untouched and the list is empty.
        if (route.getLegs().size() > 0) {
            // Same figures as the route's row in the list: its first leg.
            DirectionTransit first = route.getLegs().get(0);
            summary.setText(String.format("%s \u2014 %s (%s)", first.getDepartureTime(), first.getArrivalTime(), first.getDuration()));
        }

        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new StepsAdapter(steps));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MapsDirectionActivity) requireActivity()).setTitle(getString(R.string.title_route_details));
    }
}
