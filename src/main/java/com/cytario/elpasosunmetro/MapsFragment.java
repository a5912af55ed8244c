/*
 * Shows bus stops near the map's centre and opens their schedules. The stops come from
 * BusStopsManager, either already fetched or loaded the first time the view is made. They are
 * stored in listBusStops before the map is requested, so the map callback finds the list set.
 * After the first camera idle, each time the camera settles the map is cleared and stops within
 * AppConstants.DISTANCE_MILES of the new centre are drawn again with a 400 m shaded circle.
 * Tapping a marker fetches that stop's next times into Schedule objects and shows them in a
 * StopTimePagerFragment sheet; the search dialog opens BusScheduleActivity for the chosen stop.
 */
package com.cytario.elpasosunmetro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.adapters.SearchableBusAdapter;
import com.cytario.elpasosunmetro.managers.BusStopsManager;
import com.cytario.elpasosunmetro.model.BusStop;
import com.cytario.elpasosunmetro.model.Schedule;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsFragment extends Fragment {

    /**
     * Stays null until onMapReady; markBusStopsOnMap and drawRadiusWithLocation assume it is
     * already set.
     */
    private GoogleMap mMap;

    /**
     * Set from BusStopsManager before getMapAsync is called. It is shared by the map callback, the
     * camera idle listener and the search dialog.
     */
    private ArrayList<BusStop> listBusStops;
    /**
     * While false, the next camera idle only sets it to true and draws nothing. The idle caused by
     * the first moveCamera is skipped that way because onMapReady already drew that view. It is
     * reset before BusScheduleActivity opens, so one idle is skipped again after that.
     */
    private boolean isFirstTimeCameraAnimate = false;

    private final OnMapReadyCallback callback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;

            // An empty list returns before the camera moves and before any listener is attached,
            // so that map gets no markers, no redraws and no marker taps.
            if (listBusStops.size() == 0) {
                return;
            }

            LatLng first = listBusStops.get(0).getLatLng();
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            // Zoom level 16, centred on whichever stop comes first in the list.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 16));

            if (listBusStops.size() > 0) {

                // The target is read after moveCamera, so it equals the first stop's position, and
                // the first markers and circle are drawn around that stop.
                requireActivity().runOnUiThread(() -> {
                    LatLng centerLatLng = mMap.getCameraPosition().target;

                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(centerLatLng.latitude);
                    location.setLongitude(centerLatLng.longitude);

                    markBusStopsOnMap(listBusStops, location);

                    drawRadiusWithLocation(location.getLatitude(), location.getLongitude());
                });
            }

            mMap.setOnCameraIdleListener(() -> {

                Log.e("Google Maps", "OnCameraIdleListener call");
                if (isFirstTimeCameraAnimate) {

                    if (listBusStops != null && listBusStops.size() > 0) {

                        // Clearing first removes the old markers and circle so they do not pile
                        // up. The new markers get fresh BusStop tags in markBusStopsOnMap.
                        mMap.clear();

                        LatLng centerLatLng = mMap.getCameraPosition().target;

                        Location location = new Location(LocationManager.GPS_PROVIDER);
                        location.setLatitude(centerLatLng.latitude);
                        location.setLongitude(centerLatLng.longitude);

                        requireActivity().runOnUiThread(() -> {
                            markBusStopsOnMap(listBusStops, location);
                            drawRadiusWithLocation(location.getLatitude(), location.getLongitude());
                        });
                    }
                } else {
                    isFirstTimeCameraAnimate = true;
                }
            });

            // onMarkerClick returns false, so the map also runs its default marker behaviour: it
            // centres on the marker and opens its info window.
            mMap.setOnMarkerClickListener(this::onMarkerClick);
        }

        public boolean onMarkerClick(@NonNull Marker marker) {

            // The dialog shown here is hidden in onTaskFinished, which runs whether the request
            // succeeds or fails.
            Common.showProgressDialog(getContext());
            // Every marker gets its BusStop as its tag in markBusStopsOnMap, so the tag is the
            // stop that was tapped.
            BusStop busStopModel = (BusStop) marker.getTag();

            ApiController.getScheduleForNextBusStops(busStopModel.getId(), new INetworkTask() {
                @Override
                public void onCompleted(ApiResponse apiResponse) {

                    try {
                        JSONObject jsonObject = new JSONObject(apiResponse.getResponse());

                        // Reads result[0].StopTimeResult[0]. A missing key throws JSONException,
                        // which is caught below, and the sheet still opens with whatever was
                        // filled in before the throw.
                        jsonObject = jsonObject.getJSONArray("result").getJSONObject(0).getJSONArray("StopTimeResult").getJSONObject(0);

                        JSONArray linesJsonArray = jsonObject.getJSONArray("Lines");

                        ArrayList<Schedule> scheduleArrayList = new ArrayList<>();


                        for (int i = 0; i < linesJsonArray.length(); i++) {
                            JSONObject lineJsonObj = linesJsonArray.getJSONObject(i);
                            // Creates one Schedule per line; missing integer fields default to 0.
                            Schedule schedule = new Schedule(lineJsonObj.optString("StopName")
                                    , lineJsonObj.optString("LineName")
                                    , lineJsonObj.optString("DirectionName")
                                    , lineJsonObj.optInt("LineDirId", 0)
                                    , lineJsonObj.optInt("NumericalSort", 0));
                            scheduleArrayList.add(schedule);
                        }

                        // The list is attached before any times are added. The times are then
                        // added to these same Schedule objects, so they show up on the stop.
                        busStopModel.setSchedules(scheduleArrayList);

                        JSONArray stopTimeJsonArray = jsonObject.getJSONArray("StopTimesOutput");

                        for (int j = 0; j < stopTimeJsonArray.length(); j++) {
                            JSONObject stopTimeObj = stopTimeJsonArray.getJSONObject(j);
                            // A time goes to every schedule whose line id equals this LineDirId. A
                            // time that matches no schedule is dropped.
                            int lineDirId = stopTimeObj.getInt("LineDirId");

                            SimpleDateFormat srcDf = new SimpleDateFormat("h:mma", Locale.US);
                            // The text is cut at the first "(", then "m" is added so "h:mma" can
                            // parse it. For example, "5:07p" becomes "5:07pm" and is then
                            // formatted as "5:07 PM". A text that does not end in a or p throws
                            // ParseException, which ends the loop for all later times.
                            String time = stopTimeObj.getString("TimeOutput");

                            if (time.contains("(")) {
                                time = time.split("\\(")[0];
                            }
                            // parse the string
                            Date date = srcDf.parse(time + "m");
                            SimpleDateFormat destDf = new SimpleDateFormat("h:mm a", Locale.US);

                            // format the date into another format
                            time = destDf.format(date);

                            for (int k = 0; k < busStopModel.getSchedules().size(); k++) {
                                Schedule schedule = scheduleArrayList.get(k);
                                if (schedule.getLineId() == lineDirId) {
                                    schedule.getTimes().add(time);
                                }
                            }
                        }
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }

                    // The tab may have been left before the reply: the sheet is then skipped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> markerClickView(busStopModel));
                    }
                }

                @Override
                public void onTaskFailed(String errorMessage) {

                    try {
                        // requireActivity throws once the fragment is detached; the catch turns a
                        // late failure into a printed trace.
                        requireActivity().runOnUiThread(() -> Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTaskFinished() {
                    // Hide progress dialog after the task completes, even if the tab was left;
                    // Common posts it to the main thread.
                    Common.hideProgressDialog();
                }
            });
            return false;
        }

    };

    /**
     * An index into the adapter's current filtered rows, or -1 when no row is picked. It lives on
     * the fragment, so it must be reset whenever those rows change or a stop is opened.
     */
    int tapPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_bus_stop, container, false);
        final AppCompatButton stopIDButton = view.findViewById(R.id.btn_stop_id);
        final AppCompatButton routeButton = view.findViewById(R.id.btn_route);
        routeButton.setContentDescription(getString(R.string.ada_search_by_route));
        stopIDButton.setContentDescription(getString(R.string.ada_search_by_stop_name));
        final AppCompatButton tripPlannerButton = view.findViewById(R.id.btn_trip_planner);

        ((MainActivity) requireActivity()).getTvTitle().setText(getResources().getString(R.string.title_my_bus));

        stopIDButton.setOnClickListener(view1 -> openSearchableDialog());
        routeButton.setOnClickListener(v -> startActivity(new Intent(getContext(), RoutesActivity.class)));
        tripPlannerButton.setOnClickListener(v -> startActivity(new Intent(getContext(), TripPlannerActivity.class)));


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

        // With the stops already loaded, the list is set at once and the map is requested without
        // any network call.
        if (BusStopsManager.getInstance().isAreBusStopsFetched()) {
            progressBar.setVisibility(View.GONE);

            listBusStops = BusStopsManager.getInstance().getBusStops();
            if (mapFragment != null) {
                requireActivity().runOnUiThread(() -> {
                    mapFragment.getMapAsync(callback);
                });
            }

            return view;
        }

        // The callbacks may arrive after the fragment has left, hence the getActivity checks. The
        // map is requested only after the list is set, because the map callback reads it.
        BusStopsManager.getInstance().getBusStopsFromServer(new IDataCallback() {
            @Override
            public void onCompleted() {
                listBusStops = BusStopsManager.getInstance().getBusStops();
                if (mapFragment != null && getActivity() != null) {
                    getActivity().runOnUiThread(() -> mapFragment.getMapAsync(callback));
                }
            }

            @Override
            public void onTaskFailed(String errorMessage) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void onTaskFinished() {
                if (getActivity() != null) {
                    // Runs after success and after failure alike, so the spinner never stays
                    // visible.
                    getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                }
            }
        });


        return view;
    }

    private void openSearchableDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dig_search_by_bus_stop_id_layout_new);

        final RecyclerView stopListRV = dialog.findViewById(R.id.recycler_view);
        final AppCompatButton searchCloseButton = dialog.findViewById(R.id.search_cancel_btn);
        final AppCompatButton cancelButton = dialog.findViewById(R.id.cancel_btn);
        final AppCompatButton okButton = dialog.findViewById(R.id.ok_btn);
        // Returns before show, so tapping the button before the stops have loaded opens nothing.
        if (listBusStops == null)
            return;

        SearchableBusAdapter adapter = new SearchableBusAdapter(getContext(), listBusStops);
        stopListRV.setLayoutManager(new LinearLayoutManager(getContext()));
        stopListRV.setAdapter(adapter);

        EditText mSearchEdt = dialog.findViewById(R.id.search_edt);
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit refilters the adapter with the full current text. The rows change,
                // so an earlier tap no longer picks a stop.
                tapPosition = -1;
                adapter.getFilter().filter(editable.toString());
            }
        });

        // A tap only records the row; the OK button is what opens the stop.
        adapter.setOnItemClickListener(new SearchableBusAdapter.ClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                Log.e("onItemClick", "onItemClick position: " + position);
                tapPosition = position;
            }

            @Override
            public void onItemLongClick(int position, View v) {
                Log.e("onItemLongClick", "onItemLongClick position: " + position);
            }
        });

        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which resets tapPosition and
                // refilters the adapter with "".
                mSearchEdt.setText("");
            }
        });

        okButton.setOnClickListener((v)->{
            // The stop comes from the adapter, so the index refers to the filtered rows. For
            // example, tapping the second of three filtered rows opens the second filtered stop,
            // not listBusStops.get(1).
            if (tapPosition >= 0) {
                dialog.dismiss();

                if (listBusStops.size() > 0) {
                    BusStop busStopModel = adapter.getItem(tapPosition);

                    isFirstTimeCameraAnimate = false;
                    tapPosition = -1;
                    Intent intent = new Intent(getContext(), BusScheduleActivity.class);
                    intent.putExtra("busStop", busStopModel);
                    // Opened with request code 102, carrying the chosen stop as the "busStop"
                    // extra.
                    startActivityForResult(intent, 102);
                }

            } else {
                Toast.makeText(getContext(), "Please select a stop", Toast.LENGTH_LONG).show();
            }
        });

        cancelButton.setOnClickListener( (v)->{
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * distanceTo gives metres and is converted to miles. For example, 1609.34 m becomes about 1.0
     * mile, and 400 m becomes about 0.249 miles.
     */
    protected double distanceInMiles(Location from, Location to) {
        double distanceInMeter = from.distanceTo(to);
        return distanceInMeter * 0.00062137;
    }

    private void markBusStopsOnMap(ArrayList<BusStop> busStopsModels, Location location) {
        for (BusStop busStopModel : busStopsModels) {
            // Distance is measured from the camera centre passed in, and a stop exactly at the
            // limit is still drawn.
            if (distanceInMiles(location, busStopModel.getLocation()) <= AppConstants.DISTANCE_MILES) {
                LatLng busStopCoord = new LatLng(busStopModel.getLat(), busStopModel.getLng());
                MarkerOptions options = new MarkerOptions().position(busStopCoord)
                        .title(busStopModel.getName())
                        .icon(getMarkerIcon());
                // This tag is what onMarkerClick reads back to get the stop.
                mMap.addMarker(options).setTag(busStopModel);
            }
        }
    }


    protected BitmapDescriptor getMarkerIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_bus_stop);
    }


    /**
     * The circle shares its centre with the marker filter in markBusStopsOnMap. The stroke is
     * transparent, so only the fill colour shows.
     */
    protected void drawRadiusWithLocation(double latitude, double longitude) {
        mMap.addCircle(new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(400) // roughly a quarter mile in meters
                .strokeColor(Color.TRANSPARENT)
                .fillColor(ContextCompat.getColor(requireActivity(), R.color.colorMapRadius)
                ));
    }


    /**
     * The stop is passed as a Parcelable under "stop". The sheet is shown on the child fragment
     * manager, so it is tied to this fragment.
     */
    private void markerClickView(BusStop busStopModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("stop", busStopModel);
        StopTimePagerFragment stopTimePagerFragment = new StopTimePagerFragment();
        stopTimePagerFragment.setArguments(bundle);
        stopTimePagerFragment.show(getChildFragmentManager(), "");
    }

}
