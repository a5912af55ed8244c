/*
 * Bottom sheet that shows a bus stop's schedules as tabbed pages. onCreate reads the parcelable
 * stop from the "stop" argument, so the fragment must be created with that argument set.
 * onCreateView then builds one StopScheduleFragment per schedule and fills either the header or a
 * no-times message. onViewCreated, which the framework calls after onCreateView, passes that list
 * to the pager adapter and links the tabs to the pager.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cytario.elpasosunmetro.adapters.StopTimePagerAdapter;
import com.cytario.elpasosunmetro.model.BusStop;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class StopTimePagerFragment extends BottomSheetDialogFragment {
    AppCompatImageView closeView;
    ViewPager viewPager;
    StopTimePagerAdapter stopTimePagerAdapter;
    private BusStop busStop;

    public StopTimePagerFragment() {
    }

    ArrayList<Fragment> fragments;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Relies on onCreateView having already filled fragments; with no schedules the list is
        // empty and the pager has no pages.
        stopTimePagerAdapter = new StopTimePagerAdapter(getChildFragmentManager(), fragments);
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(stopTimePagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop_time_pager, container, false);
        closeView = view.findViewById(R.id.close_view);
        fragments = new ArrayList<>();
        // A null schedule list is skipped, which leaves fragments empty instead of failing.
        if (busStop.getSchedules() != null) {
            for (int i = 0; i < busStop.getSchedules().size(); i++) {
                StopScheduleFragment fragment = StopScheduleFragment.newInstance(busStop.getSchedules().get(i));
                fragments.add(fragment);
            }
        }


        TextView stopNameTxt = view.findViewById(R.id.stop_name_txt);
        TextView messageView = view.findViewById(R.id.message);
        try {
            if (busStop.getSchedules() != null && busStop.getSchedules().size() > 0) {
                // The header joins the stop id with the stop name from the first schedule, so id
                // 42 and name Downtown give "42 @ Downtown".
                stopNameTxt.setText(String.format("%s @ %s", busStop.getId(), busStop.getSchedules().get(0).getStopName()));
            } else {
                messageView.setText(getString(R.string.no_stop_times));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


        // The close icon dismisses the whole sheet, not only the current page.
        closeView.setOnClickListener(v -> StopTimePagerFragment.this.dismiss());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busStop = getArguments().getParcelable("stop");


    }
}
