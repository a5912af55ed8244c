/*
 * Lets the user choose a trip origin and destination, either from Places autocomplete suggestions
 * or, for the origin, from the device's last known location turned into an address. It then
 * requests transit directions and parses the JSON reply into route, leg and step models. The
 * parsed plan goes to TripPlanningManager before MapsDirectionActivity is started. Past searches
 * are read from the database on worker threads and shown in a RecyclerView: a tap replays a
 * search, and a long press offers to delete it. The origin and destination fields are set by the
 * selection listeners and cleared by the clear buttons, and the plan button reads them.
 * searchHistoryList is the one list the adapter displays, and it is refilled in place.
 */
package com.cytario.elpasosunmetro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.PlacesAutoCompleteAdapter;
import com.cytario.elpasosunmetro.adapters.TripPlannerAdapter;
import com.cytario.elpasosunmetro.database.DatabaseClient;
import com.cytario.elpasosunmetro.managers.TripPlanningManager;
import com.cytario.elpasosunmetro.model.AddressTrip;
import com.cytario.elpasosunmetro.model.DirectionTransit;
import com.cytario.elpasosunmetro.model.GoogleRoute;
import com.cytario.elpasosunmetro.model.LatLng;
import com.cytario.elpasosunmetro.model.Line;
import com.cytario.elpasosunmetro.model.Step;
import com.cytario.elpasosunmetro.model.TransitDetails;
import com.cytario.elpasosunmetro.model.TransitStep;
import com.cytario.elpasosunmetro.model.TripPlanner;
import com.cytario.elpasosunmetro.model.WalkingStep;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both autocomplete fields share one PlacesClient. Every history change is a database call on a
 * new thread, followed by a list refresh posted back to the UI thread.
 */
public class TripPlannerActivity extends AppCompatActivity {
    private AutoCompleteTextView mCurrentautoCompleteTextView, mDestinationautoCompleteTextView;
    private PlacesAutoCompleteAdapter mCurrentLocationAdapter, mDestinationAdapter;
    private PlacesClient placesClient;
    ImageView clearCurrentLocationBtn, clearDestinationLocationBtn;

    /**
     * A null value means the user has not chosen that end yet, and the plan button refuses to
     * search until both are non-null. Autocomplete picks leave the LatLng null. The
     * current-location lookup sets a LatLng and the literal place id "place_id".
     */
    private AddressTrip origin, destination;
    /**
     * The adapter holds this same instance, so the list is cleared and refilled rather than
     * reassigned, and each change must be followed by notifyDataSetChanged for the RecyclerView to
     * redraw.
     */
    private ArrayList<TripPlanner> searchHistoryList;
    private TripPlannerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_trip_planner);
        // Must exist before the TripPlannerAdapter is built below, because the adapter is given
        // this instance.
        searchHistoryList = new ArrayList<>();
        // Initialize the Places SDK.
        if (!Places.isInitialized()) {
            // Initialization is guarded because the SDK may already be set up by an earlier launch
            // in the same process. The API key comes from a string resource.
            Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
        }

        // Create a new Places client instance.
        placesClient = Places.createClient(TripPlannerActivity.this);
        AppCompatButton btnGetTripPlans = findViewById(R.id.btn_get_trip_plan);
        // The origin is checked before the destination, so when both are missing only the origin
        // prompt appears. The progress dialog shown here is dismissed in onTaskFinished of the
        // directions callback.
        btnGetTripPlans.setOnClickListener(view -> {
            if (origin == null) {
                Common.showAlertDialog(TripPlannerActivity.this, getString(R.string.insert_origin_address));
            } else if (destination == null) {
                Common.showAlertDialog(TripPlannerActivity.this, getString(R.string.insert_destination_address));
            } else {
                Common.showProgressDialog(TripPlannerActivity.this);
                // Each tap builds a fresh TripPlanner from the current selections. A history
                // replay reuses the stored object instead.
                getDirectionAPI(new TripPlanner(origin, destination));
            }
        });


        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatTextView toolbarTitle = toolbar.findViewById(R.id.tv_title);
        AppCompatImageView toolbarBack = toolbar.findViewById(R.id.back_btn);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setContentDescription(getString(R.string.ada_back));


        clearCurrentLocationBtn = findViewById(R.id.current_loc_clear_btn);
        clearDestinationLocationBtn = findViewById(R.id.dest_loc_clear_btn);

        ImageView btnCurrentLocation = findViewById(R.id.btn_current_location);
        // The location lookup may first ask for permission. In that case the address is filled in
        // later from onRequestPermissionsResult.
        btnCurrentLocation.setOnClickListener(view -> {
            Log.e("btnCurrentLocation", "onClick Call");
            getAddressByLatLng();
        });

        // Clearing origin as well as the text keeps the plan button from searching with a
        // selection the user has erased. The text watcher then hides this button, because the text
        // becomes empty.
        clearCurrentLocationBtn.setOnClickListener(view -> {
            mCurrentautoCompleteTextView.clearListSelection();
            mCurrentautoCompleteTextView.setText("");
            origin = null;
        });

        clearDestinationLocationBtn.setOnClickListener(view -> {
            mDestinationautoCompleteTextView.clearListSelection();
            mDestinationautoCompleteTextView.setText("");
            destination = null;
        });

        toolbarTitle.setText(getResources().getString(R.string.text_title_trip_planner));
        toolbarTitle.setContentDescription(String.format("%s %s", getResources().getString(R.string.text_title_trip_planner), getString(R.string.ada_heading_append)));//title heading
        toolbarBack.setOnClickListener(view -> finish());//back button functioning

        RecyclerView recyclerView = findViewById(R.id.recycler_view_recent_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TripPlannerAdapter(searchHistoryList);
        recyclerView.setAdapter(adapter);
        // Positions index searchHistoryList directly. That is valid because the adapter displays
        // that same list.
        adapter.setOnItemClickListener(new TripPlannerAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.e("onItemClick", "onItemClick position: " + position);
                Common.showProgressDialog(TripPlannerActivity.this);
                TripPlanner searchHistory = searchHistoryList.get(position);
                // The stored TripPlanner is replayed as is, so its saved origin and destination
                // are sent again even if the text fields now show something else.
                getDirectionAPI(searchHistory);
            }

            @Override
            public void onItemLongClick(int position, View v) {
                Log.e("onItemLongClick", "onItemLongClick pos = " + position);
                TripPlanner searchHistory = searchHistoryList.get(position);
                // Deletion waits for the confirmation dialog.
                alertDialogDeleteAddressHistory(searchHistory);
            }
        });


        // Called after the adapter is attached. The history loads on a worker thread and appears
        // once the UI-thread refresh runs.
        updateAdapter();


        // Must follow the creation of placesClient above, because both autocomplete adapters are
        // constructed with it.
        initCurrentAutoCompleteTextView();
        initDestinationAutoCompleteTextView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1001 is the request code passed in getAddressByLatLng. An empty grantResults, which
        // Android returns when the request is interrupted, is treated as a denial. A grant simply
        // repeats the lookup.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAddressByLatLng();
            } else {
                Toast.makeText(TripPlannerActivity.this, "Please give location permission to use this feature.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks ApiController for directions and parses the reply into a tree: each route becomes a
     * GoogleRoute, each leg a DirectionTransit, each step a WalkingStep or TransitStep, and nested
     * sub-steps are attached to their parent. getJSONObject and getJSONArray throw when a key is
     * missing, so one malformed leg or step stops the whole parse. In that case no routes are
     * stored on the TripPlanner, and the size check further down sees whatever routes it already
     * held.
     */
    private void getDirectionAPI(TripPlanner tripPlanner) {
        ApiController.getDirections(tripPlanner, new INetworkTask() {
            @Override
            public void onCompleted(ApiResponse resp) {

                try {

                    ArrayList<GoogleRoute> googleRoutes = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(resp.getResponse());
                    JSONArray routesArray = jsonObject.getJSONArray("routes");

                    // Routes keep the order the response gives them.
                    for (int i = 0; i < routesArray.length(); i++) {
                        JSONObject googleObjects = routesArray.getJSONObject(i);
                        // Fare is read with optString, so a fare object without text also yields
                        // an empty string.
                        String fareText = "";
                        // Fare is optional. When it is absent, fareText stays empty rather than null.
                        if (googleObjects.has("fare")) {
                            JSONObject fare = googleObjects.getJSONObject("fare");
                            fareText = fare.optString("text");
                        }
                        // overview_polyline is required; its absence throws and ends the parse.
                        JSONObject overview_polyline = googleObjects.getJSONObject("overview_polyline");
                        String routePolyline = overview_polyline.optString("points");

                        JSONArray legsArray = googleObjects.getJSONArray("legs");
                        ArrayList<DirectionTransit> directionTransitArray = new ArrayList<>();
                        for (int j = 0; j < legsArray.length(); j++) {
                            JSONObject legsObject = legsArray.getJSONObject(j);
                            // A leg must carry arrival_time and departure_time objects; otherwise
                            // the parse stops here.
                            JSONObject arrivalTime = legsObject.getJSONObject("arrival_time");
                            String arrivalTimeString = arrivalTime.optString("text");

                            JSONObject departureTime = legsObject.getJSONObject("departure_time");
                            String departureTimeString = departureTime.optString("text");

                            JSONObject distance = legsObject.getJSONObject("distance");
                            String distanceString = distance.optString("text");

                            JSONObject duration = legsObject.getJSONObject("duration");
                            String durationString = duration.optString("text");

                            JSONArray stepsArray = legsObject.getJSONArray("steps");
                            ArrayList<Step> transitSteps = new ArrayList<>();
                            // Each pass adds exactly one entry to transitSteps, so
                            // transitSteps.get(k) below is always the step built in the same pass.
                            for (int k = 0; k < stepsArray.length(); k++) {
                                JSONObject step = stepsArray.getJSONObject(k);

                                JSONObject stepDistance = step.getJSONObject("distance");
                                String stepDistanceString = stepDistance.optString("text");

                                JSONObject stepDuration = step.getJSONObject("duration");
                                String stepDurationString = stepDuration.optString("text");

                                String html_instructions = step.optString("html_instructions");

                                JSONObject polyline = step.getJSONObject("polyline");
                                String polylineString = polyline.optString("points");

                                // Any mode other than WALKING is handled as transit and must have
                                // a transit_details object.
                                String travel_mode = step.getString("travel_mode");
                                if (travel_mode.equals("WALKING")) {
                                    WalkingStep walkingStep = new WalkingStep(stepDistanceString, stepDurationString, polylineString, html_instructions);
                                    transitSteps.add(walkingStep);
                                } else {
                                    //Transit
                                    JSONObject transit_details = step.getJSONObject("transit_details");

                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);

                                    //AddressArrivalTime
                                    JSONObject arrival_time_obj = transit_details.getJSONObject("arrival_time");
                                    // The "value" field is in epoch seconds. It is formatted
                                    // with "hh:mm a" in the US locale and the device time zone,
                                    // giving text like "02:30 PM".
                                    long arrival_time_long = arrival_time_obj.optLong("value");
                                    // value is read as a long, so multiplying by 1000 to get the
                                    // milliseconds Date expects is done in long arithmetic and
                                    // cannot overflow int.
                                    String transit_arrivalTimeString = simpleDateFormat.format(new Date(arrival_time_long * 1000));

                                    //AddressDepartureTime
                                    JSONObject departure_time_obj = transit_details.getJSONObject("departure_time");
                                    long departure_time_long = departure_time_obj.optLong("value");
                                    String transit_departureTimeString = simpleDateFormat.format(new Date(departure_time_long * 1000));

                                    //AddressStopOff
                                    JSONObject transit_arrivalStop = transit_details.getJSONObject("arrival_stop");
                                    String transit_arrivalStopString = transit_arrivalStop.optString("name");

                                    //Line
                                    JSONObject line = transit_details.getJSONObject("line");
                                    //Agencies
                                    JSONArray agencyArray = line.getJSONArray("agencies");
                                    // Only the first agency is used. An empty agencies array
                                    // throws here.
                                    String agencyName = agencyArray.getJSONObject(0).optString("name");

                                    String color = line.optString("color");
                                    String short_name = line.optString("short_name");
                                    String text_color = line.optString("text_color");

                                    JSONObject vehicle = line.getJSONObject("vehicle");
                                    String local_icon = vehicle.optString("local_icon");

                                    // Argument order is color, agency name, short name, text
                                    // color, icon, which differs from the order in which the
                                    // fields are read above.
                                    Line lineModel = new Line(color, agencyName, short_name, text_color, local_icon);

                                    // Arguments are the formatted arrival time, the formatted
                                    // departure time, the arrival stop name and the line.
                                    TransitDetails transitDetailsModel = new TransitDetails(transit_arrivalTimeString, transit_departureTimeString, transit_arrivalStopString, lineModel);

                                    TransitStep transitStep = new TransitStep(stepDistanceString, stepDurationString, polylineString, transitDetailsModel, html_instructions);
                                    transitSteps.add(transitStep);
                                }


                                // A step may carry its own list of finer steps. These are parsed
                                // into a separate list and attached to the parent step built
                                // above.
                                if (step.has("steps")) {
                                    ArrayList<Step> walkSteps = new ArrayList<>();
                                    JSONArray walkSubStepsArray = step.getJSONArray("steps");
                                    for (int l = 0; l < walkSubStepsArray.length(); l++) {
                                        JSONObject walkSubStepObject = walkSubStepsArray.getJSONObject(l);
                                        String walkSubStepHTMLText = walkSubStepObject.optString("html_instructions");

                                        JSONObject walkSubStepDistance = walkSubStepObject.getJSONObject("distance");
                                        String walkSubStepDisString = walkSubStepDistance.optString("text");

                                        JSONObject walkSubStepDuration = walkSubStepObject.getJSONObject("duration");
                                        String walkSubStepDurationString = walkSubStepDuration.optString("text");

                                        JSONObject walkSubStepPolyLine = walkSubStepObject.getJSONObject("polyline");
                                        String walkSubStepPolyLineString = walkSubStepPolyLine.optString("points");

                                        // Transit sub-steps take their times from the "text"
                                        // fields as given, not from "value", and get an empty
                                        // arrival stop name.
                                        String travelMode = walkSubStepObject.getString("travel_mode");
                                        if (travelMode.equals("WALKING")) {
                                            WalkingStep walkingStep = new WalkingStep(walkSubStepDisString, walkSubStepDurationString, walkSubStepPolyLineString, walkSubStepHTMLText);
                                            walkSteps.add(walkingStep);
                                        } else {
                                            //Transit
                                            JSONObject transit_details = walkSubStepObject.getJSONObject("transit_details");

                                            //AddressArrivalTime
                                            JSONObject arrival_time_obj = transit_details.getJSONObject("arrival_time");
                                            String transitArrivalTime = arrival_time_obj.optString("text");

                                            //AddressDepartureTime
                                            JSONObject departure_time_obj = transit_details.getJSONObject("departure_time");
                                            String transitDepartureTime = departure_time_obj.optString("text");

                                            //Line
                                            JSONObject line = transit_details.getJSONObject("line");
                                            //Agencies
                                            JSONArray agencyArray = line.getJSONArray("agencies");
                                            String agencyName = agencyArray.getJSONObject(0).optString("name");

                                            String color = line.optString("color");
                                            String short_name = line.optString("short_name");
                                            String text_color = line.optString("text_color");

                                            JSONObject vehicle = line.getJSONObject("vehicle");
                                            String local_icon = vehicle.optString("local_icon");

                                            Line lineModel = new Line(color, agencyName, short_name, text_color, local_icon);

                                            TransitDetails transitDetailsModel = new TransitDetails(transitArrivalTime, transitDepartureTime, "", lineModel);

                                            TransitStep transitStep = new TransitStep(walkSubStepDisString, walkSubStepDurationString, walkSubStepPolyLineString, transitDetailsModel, walkSubStepHTMLText);
                                            walkSteps.add(transitStep);
                                        }
                                    }
                                    // The parent is cast to WalkingStep, so nested steps are
                                    // attached only where the step built in this pass was created
                                    // from a WALKING step.
                                    WalkingStep parentStep = (WalkingStep) transitSteps.get(k);
                                    parentStep.setSteps(walkSteps);
                                }
                            }
                            // Argument order puts departure before arrival, the reverse of the
                            // order in which they are read above.
                            DirectionTransit transit = new DirectionTransit(distanceString, durationString, departureTimeString, arrivalTimeString, transitSteps);
                            directionTransitArray.add(transit);
                        }
                        GoogleRoute route = new GoogleRoute(routePolyline, fareText, directionTransitArray);
                        googleRoutes.add(route);
                    }
                    tripPlanner.setGoogleRoutes(googleRoutes);
                    // The intent started below carries no extras. The selected plan is passed only
                    // through this manager, so it must be set before startActivity.
                    TripPlanningManager.getInstance().setSelectedTripPlan(tripPlanner);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // With no routes, the user gets an alert and the search is neither saved nor
                // opened on the map.
                if (tripPlanner.getGoogleRoutes().size() == 0) {
                    TripPlannerActivity.this.runOnUiThread(() -> Common.showAlertDialog(TripPlannerActivity.this, getString(R.string.no_route_found)));
                } else {
                    //save history in database
                    new Thread() {
                        public void run() {
                            boolean isAlreadySaved = false;

                            for (int i = 0; i < DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().tripPlannerDao().getAll().size(); i++) {
                                TripPlanner savedTrip = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().tripPlannerDao().getAll().get(i);

                                // Two searches count as the same when both origin and destination
                                // place ids match, with direction mattering. For example, once A
                                // to B is stored, a repeat of A to B is not inserted, but B to A
                                // is. Every current-location origin shares the place id
                                // "place_id", so such trips match on destination alone.
                                if (savedTrip.getOrigin().getPlaceId().equals(tripPlanner.getOrigin().getPlaceId())
                                        && savedTrip.getDestination().getPlaceId().equals(tripPlanner.getDestination().getPlaceId())) {
                                    isAlreadySaved = true;
                                    break;
                                }
                            }
                            if (!isAlreadySaved) {
                                updateDBAndUpdateAdapter(tripPlanner, true);
                            }
                        }
                    }.start();

                    // Starting the map screen does not depend on the save above finishing.
                    Intent intent = new Intent(TripPlannerActivity.this, MapsDirectionActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onTaskFailed(String message) {
                // Posted to the UI thread because a Toast must be shown from there.
                runOnUiThread(() -> Toast.makeText(TripPlannerActivity.this, message, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onTaskFinished() {
                // Dismisses the progress dialog shown before getDirectionAPI was called, from
                // either the plan button or a history tap.
                runOnUiThread(() -> Common.hideProgressDialog());
            }
        });
    }

    /**
     * Reloads the history on a worker thread. When the table is empty, the list is left untouched,
     * which at startup means it stays empty. Unlike updateDBAndUpdateAdapter, the list is refilled
     * on the worker thread itself, and only the notify is posted to the UI thread.
     */
    private void updateAdapter() {
        new Thread(() -> {
            if (DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().tripPlannerDao().getAll().size() > 0) {
                searchHistoryList.clear();
                searchHistoryList.addAll(DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().tripPlannerDao().getAll());
                runOnUiThread(() -> adapter.notifyDataSetChanged());
            }
        }).start();
    }

    /**
     * isSave true inserts, false deletes. It is always called from a worker thread: it reloads the
     * whole list from the database there and posts the list's replacement and the adapter refresh
     * to the UI thread, where the RecyclerView reads the list.
     */
    private void updateDBAndUpdateAdapter(TripPlanner tripPlanner, boolean isSave) {
        if (isSave) {
            DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().tripPlannerDao().insert(tripPlanner);
        } else {
            DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().tripPlannerDao().delete(tripPlanner);
        }

        // The query result is captured in a local, so the UI-thread block only copies an already
        // loaded list into the shared one.
        List<TripPlanner> all = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().tripPlannerDao().getAll();
        runOnUiThread(() -> {
            searchHistoryList.clear();
            searchHistoryList.addAll(all);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Fills the origin from the device's last known location. If neither fine nor coarse location
     * is granted, it requests fine location and returns, and onRequestPermissionsResult calls it
     * again after a grant.
     */
    private void getAddressByLatLng() {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        if (ActivityCompat.checkSelfPermission(TripPlannerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TripPlannerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            return;
        }
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // The success listener is bound to this activity, so it runs on the main thread, and the
        // synchronous geocoder call below also runs there.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(TripPlannerActivity.this, location -> {
            // Got last known location. In some rare situations this can be null.
            if (location != null) {
                try {
                    // Only one address is requested, and only its first address line is used for
                    // both the text field and the origin label.
                    List<Address> addressList = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);

                    if (addressList != null && !addressList.isEmpty()) {
                        mCurrentautoCompleteTextView.setText(addressList.get(0).getAddressLine(0));
                        // Setting the text also triggers the text watcher, which shows the clear
                        // button. No real place id is available here, so the literal "place_id" is
                        // stored.
                        origin = new AddressTrip(new LatLng(location.getLatitude(), location.getLongitude()), addressList.get(0).getAddressLine(0), "place_id");
                    }
                } catch (IOException ioException) {
                    Log.e("requestLocationUpdates", "IOException: " + ioException.getMessage());
                    ioException.printStackTrace();
                }
            }
        });
    }

    /**
     * On "Yes", the delete and the reload run on a new thread because they touch the database. The
     * dialog is dismissed at once, without waiting for them.
     */
    private void alertDialogDeleteAddressHistory(TripPlanner searchHistory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TripPlannerActivity.this);
        builder.setMessage("Are you sure you want to delete this item");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            new Thread(() -> {

                updateDBAndUpdateAdapter(searchHistory, false);

            }).start();
            dialog.dismiss();
        }).setNegativeButton("No", (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Sets the origin as soon as a suggestion is picked, using the field's current text and the
     * prediction's place id, with a null LatLng. The success handler of the fetch is empty, so the
     * fetched place does not change origin. Only a failure is reported, as a Toast. Any exception
     * thrown while handling the pick is caught and only printed.
     */
    private final AdapterView.OnItemClickListener currentAutocompleteClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {

                final AutocompletePrediction item = mCurrentLocationAdapter.getItem(position);
                final String placeId = item != null ? item.getPlaceId() : null;

                origin = new AddressTrip(null, mCurrentautoCompleteTextView.getText().toString(), placeId);

                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

                FetchPlaceRequest request = null;
                // A null prediction gives a null place id. No fetch is made then, but origin is
                // still set with that null id.
                if (placeId != null) {
                    request = FetchPlaceRequest.builder(placeId, placeFields).build();
                }
                if (request != null) {
                    placesClient.fetchPlace(request).addOnSuccessListener((response) -> {

                    }).addOnFailureListener((exception) -> {
                        exception.printStackTrace();
                        Toast.makeText(TripPlannerActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Mirrors the origin listener for the destination: the destination is set from the field text
     * and the place id, the LatLng stays null, and only a fetch failure is shown.
     */
    private final AdapterView.OnItemClickListener destAutocompleteClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {

                final AutocompletePrediction item = mDestinationAdapter.getItem(position);
                final String placeId = item != null ? item.getPlaceId() : null;

                destination = new AddressTrip(null, mDestinationautoCompleteTextView.getText().toString(), placeId);

                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

                FetchPlaceRequest request = null;
                if (placeId != null) {
                    request = FetchPlaceRequest.builder(placeId, placeFields).build();
                }
                if (request != null) {
                    placesClient.fetchPlace(request).addOnSuccessListener((response) -> {

                    }).addOnFailureListener((exception) -> {
                        exception.printStackTrace();
                        Toast.makeText(TripPlannerActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A threshold of 1 makes suggestions appear after the first typed character. The watcher shows
     * the clear button whenever the field has text and hides it when the field is empty, including
     * after the clear button's own setText("").
     */
    private void initCurrentAutoCompleteTextView() {
        mCurrentautoCompleteTextView = findViewById(R.id.current_places_autocomplete);
        mCurrentautoCompleteTextView.setThreshold(1);
        mCurrentautoCompleteTextView.setOnItemClickListener(currentAutocompleteClickListener);
        mCurrentLocationAdapter = new PlacesAutoCompleteAdapter(this, placesClient);
        mCurrentautoCompleteTextView.setAdapter(mCurrentLocationAdapter);
        mCurrentautoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals("")) {
                    clearCurrentLocationBtn.setVisibility(View.GONE);
                } else {
                    clearCurrentLocationBtn.setVisibility(View.VISIBLE);

                }
            }
        });
    }


    /**
     * Same setup as the origin field but with its own adapter, listener and clear button. Each
     * field keeps a separate suggestion list.
     */
    private void initDestinationAutoCompleteTextView() {
        mDestinationautoCompleteTextView = findViewById(R.id.dest_places_autocomplete);
        mDestinationautoCompleteTextView.setThreshold(1);
        mDestinationautoCompleteTextView.setOnItemClickListener(destAutocompleteClickListener);
        mDestinationAdapter = new PlacesAutoCompleteAdapter(this, placesClient);
        mDestinationautoCompleteTextView.setAdapter(mDestinationAdapter);
        mDestinationautoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals("")) {
                    clearDestinationLocationBtn.setVisibility(View.GONE);
                } else {
                    clearDestinationLocationBtn.setVisibility(View.VISIBLE);

                }
            }
        });
    }
}
