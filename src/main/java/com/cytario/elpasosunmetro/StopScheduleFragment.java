/*
 * Shows one line's schedule at a stop. newInstance copies the line name, direction and time
 * strings out of a Schedule into the fragment's arguments, and onCreateView reads them back to
 * fill the header and a list of StopTime rows. Because everything lives in the arguments bundle, a
 * fragment the framework recreates shows the same data.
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

import com.cytario.elpasosunmetro.adapters.BusScheduleAdapter;
import com.cytario.elpasosunmetro.model.Schedule;
import com.cytario.elpasosunmetro.model.StopTime;

import java.util.ArrayList;

/**
 * One page of the stop-time sheet: a line, its direction and its next times at the stop.
 */
public class StopScheduleFragment extends Fragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. Its data
     * comes only from the arguments set in newInstance.
     */
    public StopScheduleFragment() {
    }

    public static StopScheduleFragment newInstance(Schedule schedule) {
        Bundle args = new Bundle();
        args.putString("lineName", schedule.getLineName());
        args.putString("directionName", schedule.getDirectionName());
        args.putStringArrayList("times", schedule.getTimes());
        StopScheduleFragment fragment = new StopScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getLineName() {
        // requireArguments throws when no arguments were set, so this fragment must be built with
        // newInstance. StopTimePagerAdapter uses this value as the page title.
        return requireArguments().getString("lineName");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop_schedule, container, false);
        TextView lineName = view.findViewById(R.id.line_name);
        TextView directionName = view.findViewById(R.id.direction_name);
        TextView message = view.findViewById(R.id.message);
        RecyclerView list = view.findViewById(R.id.list);

        lineName.setText(getLineName());
        directionName.setText(requireArguments().getString("directionName"));

        ArrayList<StopTime> stopTimes = new ArrayList<>();
        // Each time string becomes one StopTime, in the server's order.
        for (String time : requireArguments().getStringArrayList("times")) {
            stopTimes.add(new StopTime(time));
        }
        // The message view stands in for the list when there are no times. For example, zero times
        // shows the message, and three times hides it.
        message.setVisibility(stopTimes.isEmpty() ? View.VISIBLE : View.GONE);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new BusScheduleAdapter(stopTimes));
        return view;
    }
}
