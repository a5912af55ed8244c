/*
 * Fills the tickets tab with a vertical list whose rows all come from TicketsAdapter.
 */
package com.cytario.elpasosunmetro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.TicketsAdapter;

/**
 * Tickets tab of MainActivity: the My Tickets and Purchase Tickets rows.
 */
public class TicketsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter gets the context, presumably to act on row taps. The fragment passes it
        // nothing else.
        list.setAdapter(new TicketsAdapter(requireContext()));
        return view;
    }
}
