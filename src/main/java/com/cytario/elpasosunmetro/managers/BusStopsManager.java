/*
 * Keeps one shared list of bus stops and loads it from the server. getBusStopsFromServer passes a
 * callback to ApiController.getBusStops. On a response whose status is "success", it builds a
 * BusStop for each entry of the result array, stores the list through setBusStops on the shared
 * instance, and then calls the caller's onCompleted. Failures and the finish signal are passed
 * straight through to the caller's callback.
 */
package com.cytario.elpasosunmetro.managers;

import com.cytario.elpasosunmetro.ApiController;
import com.cytario.elpasosunmetro.ApiResponse;
import com.cytario.elpasosunmetro.IDataCallback;
import com.cytario.elpasosunmetro.INetworkTask;
import com.cytario.elpasosunmetro.model.BusStop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusStopsManager {

    private static BusStopsManager instance;

    private ArrayList<BusStop> busStops = new ArrayList<>();

    public ArrayList<BusStop> getBusStops() {
        return busStops;
    }

    /**
     * Marks the stops as fetched on every call, including one with an empty list.
     */
    public void setBusStops(ArrayList<BusStop> _busStops) {
        areBusStopsFetched = true;
        busStops = _busStops;
    }

    private boolean areBusStopsFetched = false;

    public boolean isAreBusStopsFetched() {
        return areBusStopsFetched;
    }

    /**
     * Created on first use. Results of getBusStopsFromServer always land in this instance, even
     * when the fetch is called on an object built with the public constructor.
     */
    public static BusStopsManager getInstance() {
        if (instance == null)
            instance = new BusStopsManager();
        return instance;
    }

    public BusStopsManager() {
    }


    public void getBusStopsFromServer(IDataCallback iDataCallback) {

      ApiController.getBusStops(new INetworkTask() {
          @Override
          public void onCompleted(ApiResponse _response) {
              try {
                  JSONObject object = new JSONObject(_response.getResponse());
                  // Any other status leaves the list unchanged and calls neither onCompleted nor
                  // onTaskFailed on the caller's callback.
                  if (object.getString("status").equals("success")) {
                      JSONArray array = object.getJSONArray("result");
                      ArrayList<BusStop> _busStops = new ArrayList<>();
                      for (int i = 0; i < array.length(); i++) {
                          JSONObject o = array.getJSONObject(i);
                          String name = o.getString("name");
                          // The pattern matches the literal text "A-Z" repeated at the end of the
                          // name. The pieces are joined back with a space after each, so a name
                          // such as "Main St" becomes "Main St " with a trailing space.
                          String[] nameParts = name.split("(A-Z)+$");
                          StringBuilder stopName = new StringBuilder();
                          for (int a = 0; a < nameParts.length; a++) {
                              stopName.append(nameParts[a]).append(" ");
                          }
                          // Inserting at index i appends, since the list already holds exactly i
                          // stops.
                          _busStops.add(i, new BusStop(o.getString("stop_id"),
                                  o.getString("code"),
                                  stopName.toString(),
                                  o.getString("description"),
                                  o.getDouble("lat"),
                                  o.getDouble("lng")));
                      }
                      BusStopsManager.getInstance().setBusStops(_busStops);
                      iDataCallback.onCompleted();
                  }

              } catch (JSONException e) {
                  // A malformed response leaves the stored list unchanged and is reported as a
                  // failure.
                  e.printStackTrace();
                  iDataCallback.onTaskFailed(e.getMessage());
              }
          }

          @Override
          public void onTaskFailed(String errorMessage) {
              iDataCallback.onTaskFailed(errorMessage);
          }

          @Override
          public void onTaskFinished() {
              iDataCallback.onTaskFinished();

          }
      });
    }

}
