/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager. Pages that are
 * StopScheduleFragments take their line name as the tab title.
 */
package com.cytario.elpasosunmetro.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cytario.elpasosunmetro.StopScheduleFragment;

import java.util.ArrayList;

/**
 * Pages over the given fragments; a schedule page is titled with its line name.
 */
public class StopTimePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Owned by the caller. getItem returns these same instances rather than new ones, so any state
     * the pager saves is restored into them.
     */
    private final ArrayList<Fragment> fragments;

    public StopTimePagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        // With this behaviour only the page on screen reaches RESUMED, and pages beside it stop at
        // STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment instanceof StopScheduleFragment) {
            // The title comes from the fragment's arguments, so it is available even before the
            // fragment's view exists.
            return ((StopScheduleFragment) fragment).getLineName();
        }
        // A null title leaves the tab of any non-schedule page blank.
        return null;
    }
}
