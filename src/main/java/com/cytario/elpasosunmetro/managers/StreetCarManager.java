/*
 * Holds the latest street car positions in a LiveData and refreshes them from the backend.
 * getStreetCarsFromBackend requests locations and reads the "asset" value of "currentlocations" as
 * one or many cars. It drops cars whose fleet text matches the excluded fleet name or whose power
 * is "off", and posts the rest. It then forwards the raw response to the caller's callback.
 */
package com.cytario.elpasosunmetro.managers;

import androidx.lifecycle.MutableLiveData;

import com.cytario.elpasosunmetro.ApiController;
import com.cytario.elpasosunmetro.ApiResponse;
import com.cytario.elpasosunmetro.INetworkTask;
import com.cytario.elpasosunmetro.model.StreetCar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StreetCarManager {

    private static StreetCarManager instance;

    /**
     * Updated with postValue, so the list can be published from whatever thread runs the network
     * callback.
     */
    private final MutableLiveData<ArrayList<StreetCar>> streetCars = new MutableLiveData<>();

    private StreetCarManager() {
    }

    public static StreetCarManager getInstance() {
        if (instance == null)
            instance = new StreetCarManager();

        return instance;
    }

    /**
     * Drops only the static reference. The next getInstance creates a new manager with a new
     * LiveData, so observers of the old one get no further lists.
     */
    public void destroyInstance() {
        instance = null;
    }

    public MutableLiveData<ArrayList<StreetCar>> observeStreetCars() {
        return streetCars;
    }


    public void getStreetCarsFromBackend(INetworkTask iNetworkTask) {
        ApiController.getStreetCarLocations(new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse _response) {
                try {
                    JSONObject locationsObject = new JSONObject(_response.getResponse()).getJSONObject("currentlocations");
                    JSONArray cars = new JSONArray();
                    // "asset" is either a single object or an array of objects
                    Object json = new JSONTokener(String.valueOf(locationsObject.get("asset"))).nextValue();
                    // The value was turned back into text and re-parsed so that its type picks the
                    // branch; a single object is wrapped into a one-element array.
                    if (json instanceof JSONObject) {
                        cars.put(json);

                    } else if (json instanceof JSONArray)
                        cars = locationsObject.getJSONArray("asset");

                    ArrayList<StreetCar> streetCars = new ArrayList<>();

                    for (int i = 0; i < cars.length(); i++) {
                        // Cars with no fleet field are kept.
                        if (cars.getJSONObject(i).has("fleet")) {
                            if (cars.getJSONObject(i).getString("fleet").contains("Brio"))
                                continue;
                        }
                        StreetCar streetCar = new StreetCar(cars.getJSONObject(i));
                        // The comparison ignores case, so "OFF" and "Off" are dropped as well.
                        if (!streetCar.getPower().equalsIgnoreCase("off"))
                            streetCars.add(streetCar);
                    }
                    // The qualified name is needed because the local list shadows the field.
                    StreetCarManager.this.streetCars.postValue(streetCars);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a parse error too; in that case nothing was posted, and observers
                // keep the previous list.
                iNetworkTask.onCompleted(_response);

            }

            @Override
            public void onTaskFailed(String errorMessage) {
                iNetworkTask.onTaskFailed(errorMessage);
            }

            @Override
            public void onTaskFinished() {
                iNetworkTask.onTaskFinished();

            }
        });
    }



}
