// Stand-in for the Google Places SDK's FindAutocompletePredictionsRequest: the typed text, the
// session and the area to bias suggestions to.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest {

    final String query;
    final AutocompleteSessionToken sessionToken;
    final RectangularBounds locationBias;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        sessionToken = builder.sessionToken;
        locationBias = builder.locationBias;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only three setters here; the SDK's Builder also has setCountries, setTypeFilter,
     * setLocationRestriction and more.
     */
    public static final class Builder {
        private String query;
        private AutocompleteSessionToken sessionToken;
        private RectangularBounds locationBias;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
