/*
 * Feeds an autocomplete field with Google Places predictions. Its Filter sends the typed text,
 * biased to the El Paso rectangle, to PlacesClient under one session token. When predictions
 * arrive, they replace the predictions list and the adapter is notified. getCount, getItem and
 * getView read only that list, not ArrayAdapter's own storage, so the superclass's add and clear
 * methods have no effect on what is shown.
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

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for the typed text, biased to the El Paso area. Items live in predictions,
 * replaced each time suggestions arrive.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    // The rectangle of AppConstants.placesUrl.
    private static final RectangularBounds EL_PASO_BOUNDS = RectangularBounds.newInstance(
            new LatLng(31.615409, -106.646911), new LatLng(32.005725, -106.221995));

    /**
     * Supplied by the caller, which owns the client's setup.
     */
    private final PlacesClient placesClient;
    /**
     * Created once per adapter, so every query typed into one field shares a single autocomplete
     * session.
     */
    private final AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();
    /**
     * Reassigned as a whole on each response rather than edited in place, and starts empty so
     * getCount returns zero before the first reply.
     */
    private List<AutocompletePrediction> predictions = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, PlacesClient placesClient) {
        // The layout passed here matches the one getView inflates.
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.placesClient = placesClient;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row view is reused and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        // Passing null to getFullText returns the plain text without match highlighting.
        text.setText(getItem(position).getFullText(null));
        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The suggestions come back on the main thread and replace the list there; the
                // field's observer then shows them. The filter itself publishes nothing.
                if (constraint != null) {
                    // Runs on the Filter's worker thread. The request is asynchronous, so this
                    // method returns before any predictions exist.
                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                            .setLocationBias(EL_PASO_BOUNDS)
                            .setQuery(constraint.toString())
                            .setSessionToken(sessionToken)
                            .build();
                    placesClient.findAutocompletePredictions(request).addOnSuccessListener(response -> {
                        predictions = response.getAutocompletePredictions();
                        notifyDataSetChanged();
                    });
                }
                // An empty result is always returned. If the constraint is null, no request is
                // made and the previous predictions stay in place.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The picked suggestion's full text becomes the field text.
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
        };
    }
}
