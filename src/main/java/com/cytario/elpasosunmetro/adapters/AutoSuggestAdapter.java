/*
 * Adapter for an autocomplete dropdown of Address items whose contents come from outside through
 * setData rather than being filtered here. It keeps its own list, mlistData, and overrides
 * getCount and getItem to read from it, so the ArrayAdapter's built-in list is never filled. Its
 * Filter passes any non-null query through unchanged and only triggers a refresh, so the dropdown
 * shows whatever setData last stored.
 */
package com.cytario.elpasosunmetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cytario.elpasosunmetro.R;
import com.cytario.elpasosunmetro.model.Address;

import java.util.ArrayList;
import java.util.List;

public class   AutoSuggestAdapter extends ArrayAdapter<Address> implements Filterable {
    int layoutResourceId;
    private List<Address> mlistData;

    public AutoSuggestAdapter(Context context, int resource) {
        super(context, resource);
        this.layoutResourceId = resource;
        mlistData = new ArrayList<>();

    }

    /**
     * Replaces contents in place rather than the reference, so filter results pointing at
     * mlistData see the new items; no notify happens here, leaving the refresh to publishResults.
     */
    public void setData(List<Address> list) {
        mlistData.clear();
        mlistData.addAll(list);
    }

    @Override
    public int getCount() {
        return mlistData.size();
    }

    @Override
    public Address getItem(int position) {
        // On an empty list returns null instead of throwing; a position past the end of a
        // non-empty list still throws IndexOutOfBoundsException.
        if (mlistData.size() == 0) {
            return null;
        } else {
            return mlistData.get(position);
        }
    }

    /**
     * Same lookup as getItem without the empty-list guard; getView uses it.
     */
    public Address getObject(int position) {
        return mlistData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Address item = getObject(position);

        if (convertView == null) {
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(layoutResourceId, parent, false);
        }

        // The layoutResourceId layout must contain a TextView with id itenm_name, or findViewById
        // returns null and setText throws.
        TextView name = convertView.findViewById(R.id.itenm_name);
        name.setText(item.getHint());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Address item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(layoutResourceId, parent, false);
        }

        TextView name = convertView.findViewById(R.id.itenm_name);
        name.setText(item.getHint());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, which makes publishResults invalidate; any
                // other text returns the whole current list and its size.
                if (constraint != null) {
                    filterResults.values = mlistData;
                    filterResults.count = mlistData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // notifyDataSetChanged redraws rows from mlistData; a null or empty result instead
                // marks the data invalid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }


}
