// Stand-in for the Google Places SDK's PlacesClient (not served here): asks the Places web service
// (maps.googleapis.com place/autocomplete/json and place/details/json) over OkHttp and turns its
// JSON into the SDK's model classes. Tasks complete on OkHttp's thread; listeners run on the main thread.
package com.google.android.libraries.places.api.net;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google's PlacesClient is an interface obtained from Places.createClient after Places.initialize.
 * This stub is instead a class built directly from an API key, and it calls the web service
 * itself.
 */
public class PlacesClient {

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place/";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + "autocomplete/json").newBuilder()
                .addQueryParameter("input", request.query);
        if (request.sessionToken != null) {
            url.addQueryParameter("sessiontoken", request.sessionToken.toString());
        }
        if (request.locationBias != null) {
            LatLng sw = request.locationBias.getSouthwest();
            LatLng ne = request.locationBias.getNortheast();
            url.addQueryParameter("locationbias", String.format(Locale.US, "rectangle:%f,%f|%f,%f",
                    sw.latitude, sw.longitude, ne.latitude, ne.longitude));
        }
        return get(url, json -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            JSONArray array = json.optJSONArray("predictions");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject prediction = array.getJSONObject(i);
                // Each prediction keeps only place_id and description. The structured_formatting
                // text, which the SDK's AutocompletePrediction exposes, is not read here.
                predictions.add(new AutocompletePrediction(prediction.getString("place_id"), prediction.optString("description")));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        List<String> fields = new ArrayList<>();
        // Google's Place.Field has many more values than these four. Any other field adds nothing
        // to the fields parameter, and the Place built below only ever holds an id, name, address
        // and location.
        for (Place.Field field : request.placeFields) {
            switch (field) {
                case ID:
                    fields.add("place_id");
                    break;
                case NAME:
                    fields.add("name");
                    break;
                case ADDRESS:
                    fields.add("formatted_address");
                    break;
                case LAT_LNG:
                    fields.add("geometry");
                    break;
            }
        }
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + "details/json").newBuilder()
                .addQueryParameter("place_id", request.placeId)
                .addQueryParameter("fields", TextUtils.join(",", fields));
        return get(url, json -> {
            JSONObject result = json.getJSONObject("result");
            JSONObject geometry = result.optJSONObject("geometry");
            LatLng latLng = null;
            if (geometry != null) {
                JSONObject location = geometry.getJSONObject("location");
                latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
            }
            return new FetchPlaceResponse(new Place(result.optString("place_id", null), result.optString("name", null),
                    result.optString("formatted_address", null), latLng));
        });
    }

    private <T> Task<T> get(HttpUrl.Builder url, Parser<T> parser) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Request request = new Request.Builder().url(url.addQueryParameter("key", apiKey).build()).build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    String status = json.optString("status");
                    // ZERO_RESULTS is an answer with nothing in it, every other status but OK an error.
                    if (response.isSuccessful() && (status.equals("OK") || status.equals("ZERO_RESULTS"))) {
                        source.setResult(parser.parse(json));
                    } else {
                        String message = json.optString("error_message", status);
                        source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, message)));
                    }
                } catch (IOException | JSONException e) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage())));
                } finally {
                    response.close();
                }
            }
        });
        return source.getTask();
    }
}
