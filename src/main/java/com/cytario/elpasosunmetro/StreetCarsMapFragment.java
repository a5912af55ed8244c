/*
 * Shows live street cars on a Google Map, together with two route lines and stop pins read from
 * bundled JSON assets. onCreateView parses the route and stop assets into three LatLng lists,
 * starts the asynchronous map load and subscribes to the street car stream from StreetCarManager,
 * copying each emission into listStreetCars. The observer and onMapReady can arrive in either
 * order, so each one draws whatever is available when it runs: cars go down first with a full map
 * clear, then routes and stops are layered on top. Location permission goes through an
 * activity-result launcher that, once coarse location is granted, checks the device location
 * settings.
 */
package com.cytario.elpasosunmetro;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.cytario.elpasosunmetro.managers.StreetCarManager;
import com.cytario.elpasosunmetro.model.StreetCar;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetCarsMapFragment extends Fragment {

    /**
     * Set only in onMapReady and null until then, so every drawing path either checks it or runs
     * only after the callback has fired.
     */
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private ProgressBar progressBar;
    /**
     * Created in onCreateView from the host activity; getCurrentLocation reads the last known fix
     * through it.
     */
    FusedLocationProviderClient client;
    Marker m;
    private Handler mHandler;
    int ALL_PERMISSIONS = 101;
    final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Makes the fit-to-cars camera move in onMapReady happen once per fragment instance, so later
     * map callbacks keep the user's camera.
     */
    private boolean isFirstTimeCameraAnimate = true;

    /**
     * Created in onCreateView and refilled in place by the observer, so onMapReady always sees the
     * latest emission; parseResponse swaps in a new list object instead.
     */
    private ArrayList<StreetCar> listStreetCars;

    public StreetCarsMapFragment() {
        // Required empty public constructor
    }

    /**
     * Filled from the assets by addLatLngForRoutesAndStops and cleared before each refill, so a
     * recreated view does not duplicate points.
     */
    ArrayList<LatLng> listLatLngCarStops = new ArrayList<>();
    ArrayList<LatLng> listLatLngUptown = new ArrayList<>();
    ArrayList<LatLng> listLatLngDowntown = new ArrayList<>();

    int TempBit = 0;
    /**
     * Parallel arrays read at the same index by showMarker, so both must keep the same length
     * (five each here).
     */
    double[] LocLat = {31.7523752, 31.752864, 31.753402, 31.754091, 31.754711};
    double[] LocLng = {-106.4888477, -106.488608, -106.488769, -106.489, -106.489188};
    int markersShown = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_street_cars, container, false);
        // Runs synchronously before getMapAsync, so the route and stop lists are already filled
        // when onMapReady draws them.
        addLatLngForRoutesAndStops();

        progressBar = view.findViewById(R.id.progress_bar);

        LinearLayout initialLocationButton = view.findViewById(R.id.btn_initial_location);
        // Recentres on the fixed point at zoom 14; does nothing before the map is ready.
        initialLocationButton.setOnClickListener(view1 -> jumpToHardCodeLocation());


        LinearLayout btnCurrentLocation = view.findViewById(R.id.btn_current_location);
        // The layout's own current-location button stays hidden; the map's built-in my-location
        // button, enabled in onMapReady, takes its place.
        btnCurrentLocation.setVisibility(View.GONE);

        btnCurrentLocation.setOnClickListener(view1 -> {
        });

        // The map is nested in this fragment's layout, so it is found through the child fragment
        // manager; if it is absent, mMap stays null and nothing is drawn.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        client = LocationServices.getFusedLocationProviderClient(getActivity());

        if (mapFragment != null) {
            mapFragment.getMapAsync(callback);
        }

        listStreetCars = new ArrayList<>();
        // Tied to the view lifecycle, so updates stop when the view is destroyed and the
        // subscription is made again when the view is recreated.
        StreetCarManager.getInstance().observeStreetCars().observe(getViewLifecycleOwner(), streetCars -> {
            // listStreetCars is updated before any drawing. If the map is not ready yet, nothing
            // is drawn here, and onMapReady later draws from the filled list.
            try {
                progressBar.setVisibility(View.GONE);
                listStreetCars.clear();
                listStreetCars.addAll(streetCars);

                // Cars are drawn first because markStreetCarsOnMap clears the whole map.
                // addRoutesAndStopsOnMap must run after it, or the routes and stops would be
                // wiped.
                if (mMap != null) {
                    markStreetCarsOnMap(listStreetCars);
                    addRoutesAndStopsOnMap();
                }

                // An empty emission shows an alert and unsubscribes this view, so later emissions
                // are ignored until the view is recreated; the progress bar was already hidden
                // above.
                if (streetCars.size() == 0) {
                    Common.showAlertDialog(requireContext(), getString(R.string.no_street_car_present));
                    StreetCarManager.getInstance().observeStreetCars().removeObservers(getViewLifecycleOwner());
                }


            } catch (Exception e) {
                // Any failure, such as requireContext after detach, is printed and swallowed,
                // leaving whatever was drawn up to that point.
                e.printStackTrace();
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // When returning to an already loaded map, the my-location handler and permission-gated
        // layer are installed again here.
        if (mMap != null) {

            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Launches the permission request on every tap; if permission is already
                    // granted, the system returns the result without a dialog and only the
                    // settings check runs.
                    checkLocationPermission();
                    // Without a fix yet there is nowhere to go; the map keeps its camera.
                    if (mMap.getMyLocation() == null) return false;
                    double currentLatitude = mMap.getMyLocation().getLatitude();
                    double currentLongitude = mMap.getMyLocation().getLongitude();
                    LatLng currentLatLng = new LatLng(currentLatitude, currentLongitude);
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(currentLatLng, 18);
                    mMap.moveCamera(zoom);
                    mMap.animateCamera(zoom);

                    return true;
                }
            });

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // This return leaves onResume entirely, so the permission request and the camera
                // jump at the end are also skipped while permission is missing.
                return;
            }
            mMap.setMyLocationEnabled(true);

            // jumpToHardCodeLocation at the end of onResume then moves the camera to the fixed
            // point at zoom 14, so that position is what remains.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(18);
            mMap.animateCamera(zoom);
        }

        checkLocationPermission();
        jumpToHardCodeLocation();
    }

    /**
     * Silently does nothing without location permission; dereferences mMap, so it must only be
     * called after onMapReady.
     */
    private void getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        Task<Location> task = client.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation yields null when no fix is cached, and then the camera is left
                // where it is.
                if (location != null) {
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18);
                    mMap.moveCamera(zoom);
                    mMap.animateCamera(zoom);

                }
            }
        });
    }

    /**
     * Single handle shared by showMarker, so at most one such marker is on the map at a time;
     * mMap.clear also removes it.
     */
    Marker marker;

    /**
     * Replaces the previous marker with one at the given index; index must be 0 to 4 for the
     * five-entry arrays, and the title is 1-based, e.g. index 0 gives "Loc1".
     */
    private void showMarker(double[] LocLat, double[] LocLng, int index) {
        if (marker != null) {
            marker.remove();
        }
        marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(LocLat[index], LocLng[index]))
                .title("Loc" + (index + 1))
                .icon(getMarkerIcon())
                .draggable(true)
                .visible(true));
        markersShown++;
    }


    /**
     * Clears nothing, so calling it twice without a clear in between duplicates every line and
     * pin; callers run it right after markStreetCarsOnMap, which clears the map, and only once
     * mMap is set.
     */
    private void addRoutesAndStopsOnMap() {
        addPolyLine(listLatLngUptown);
        addPolyLine(listLatLngDowntown);
        markCarStopsOnMap(listLatLngCarStops);
    }

    /**
     * Expects an object whose "currentlocations" member holds an "asset" array; it replaces
     * listStreetCars with a fresh list and, when cars were found, asks for the map callback again
     * so onMapReady redraws from it.
     */
    private void parseResponse(String response) {

        listStreetCars = new ArrayList<>();

        try {
            JSONObject objectJSON = new JSONObject(response);
            JSONObject objCurrentLocation = objectJSON.getJSONObject("currentlocations");
            JSONArray arrayObjStreetCar = objCurrentLocation.getJSONArray("asset");

            for (int i = 0; i < arrayObjStreetCar.length(); i++) {

                // has("fleet") is checked first, so entries without a fleet are kept rather than
                // making getString throw; only fleets containing the filter text are skipped.
                if (arrayObjStreetCar.getJSONObject(i).has("fleet") && arrayObjStreetCar.getJSONObject(i).getString("fleet").contains("Brio")) {
                    continue;
                }

                StreetCar streetCar = new StreetCar(arrayObjStreetCar.getJSONObject(i));
                listStreetCars.add(streetCar);
            }

            if (listStreetCars.size() > 0) {
                // Views and the map must be touched on the main thread, so this block is posted
                // there and parseResponse can be called from a background thread.
                requireActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    if (mapFragment != null) {
                        mapFragment.getMapAsync(callback);
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop, so listStreetCars may hold only the cars parsed
            // before it, and no redraw is requested.
            e.printStackTrace();
        }
    }

    /**
     * progressBar is assigned only in onCreateView, hence the null check for calls made before the
     * view exists.
     */
    public void disableProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every overlay (routes, stops and any showMarker marker included), then adds one
     * marker per car tagged with its StreetCar so the info window adapter can find it; callers
     * invoke it only once mMap is set.
     */
    private void markStreetCarsOnMap(ArrayList<StreetCar> streetCars) {
        if (mMap != null) {
            mMap.clear();
        }

        for (StreetCar streetCar : streetCars) {
            LatLng latLng = new LatLng(streetCar.getLatitude(), streetCar.getLongitude());

            // Makes the unit readable as words, e.g. "mi/h" becomes "mi per h", giving a title
            // like "Street car name is X. Speed is 12 mi per h".
            String unit = streetCar.getSpeed().getUnit().replace("/", " per ");
            MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .title(String.format("Street car name is %s. " +
                            "Speed is %s %s", streetCar.getFleet(), streetCar.getSpeed().getContent(), unit))
                    .icon(getMarkerIcon());

            Marker marker = mMap.addMarker(markerOptions);
            marker.setTag(streetCar);
        }

        // Installed again on each redraw; it replaces the previous adapter, so only one is ever
        // active.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, and getInfoContents supplies only
                // the inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is inflated for each request, with no parent, because the map renders
                // it into the info window itself.
                View v = getLayoutInflater().inflate(R.layout.street_car_map_info_window, null);
                if (marker.getTag() instanceof StreetCar) {
                    StreetCar tag = (StreetCar) marker.getTag();
                    AppCompatTextView textViewFleet = v.findViewById(R.id.textViewFleet);
                    AppCompatTextView textViewSpeed = v.findViewById(R.id.textViewSpeed);

                    String fleet = tag.getFleet();
                    textViewFleet.setText(fleet);
                    textViewFleet.setContentDescription(String.format("Street car name is %s", fleet));

                    // The visible text keeps the raw unit, while the content description spells
                    // "/" as " per " for screen readers.
                    String strSpeed = String.format("Speed: %s %s", tag.getSpeed().getContent(), tag.getSpeed().getUnit());
                    textViewSpeed.setContentDescription(String.format("Speed is %s %s", tag.getSpeed().getContent(), tag.getSpeed().getUnit().replace("/", " per ")));
                    textViewSpeed.setText(strSpeed);

                    return v;
                } else {
                    // Stop markers are tagged with a LatLng rather than a StreetCar, so they end
                    // up here and get no custom contents.
                    return null;
                }
            }
        });
    }

    /**
     * Adds one pin per stop, tagged with its own LatLng; that tag is what makes the info window
     * adapter's instanceof check reject stops.
     */
    private void markCarStopsOnMap(ArrayList<LatLng> latLng) {
        for (LatLng carStop : latLng) {
            MarkerOptions markerOptions = new MarkerOptions().position(carStop)
                    .icon(getMarkerIconStop());

            Marker marker = mMap.addMarker(markerOptions);
            marker.setTag(carStop);
        }
    }


    /**
     * Protected so a subclass can supply a different stop pin.
     */
    protected BitmapDescriptor getMarkerIconStop() {
        return BitmapDescriptorFactory.fromResource(R.drawable.map_pin_black);
    }

    /**
     * Used for car markers and for showMarker, despite the drawable's name.
     */
    protected BitmapDescriptor getMarkerIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.street_car_stop_icon);
    }

    /**
     * Fixed centre at zoom 14; does nothing before the map is ready, which is why onResume can
     * call it unconditionally.
     */
    private void jumpToHardCodeLocation() {
        if (mMap != null) {
            LatLng latLng = new LatLng(31.7529119, -106.4893609);
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(latLng, 14f);
            mMap.moveCamera(zoom);
            mMap.animateCamera(zoom);
        }
    }

    /**
     * Connects the points in list order; width is in screen pixels, with round caps and joints.
     * requireContext throws if the fragment is detached.
     */
    private void addPolyLine(List<LatLng> latLngList) {
        Context context = requireContext();
        PolylineOptions polylineOptions = new PolylineOptions().addAll(latLngList).color(context.getColor(R.color.colorRoute));
        Polyline polyline = mMap.addPolyline(polylineOptions);
        polyline.setEndCap(new RoundCap());
        polyline.setWidth(8f);
        polyline.setJointType(JointType.ROUND);
    }

    /**
     * Reads one feature's geometry into listLatLng; a malformed point stops the loop, leaving only
     * the points read before it.
     */
    private void parseJSON(ArrayList<LatLng> listLatLng, JSONObject jsonObject) {

        try {


            JSONObject geometry = jsonObject.getJSONObject("geometry");
            JSONArray coordinates = geometry.getJSONArray("coordinates");

            // A recreated view parses again into the same list, so the old points are dropped
            // first.
            listLatLng.clear();
            for (int j = 0; j < coordinates.length(); j++) {
                JSONArray coordinatesJSONArray = coordinates.getJSONArray(j);
                // Coordinates are stored longitude first, so index 1 is latitude and index 0 is
                // longitude, e.g. [-106.5, 31.8] becomes LatLng(31.8, -106.5).
                LatLng latLng = new LatLng(coordinatesJSONArray.getDouble(1), coordinatesJSONArray.getDouble(0));
                // After the clear, j always equals the list size, so this insert appends.
                listLatLng.add(j, latLng);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses both assets in one try block, so a route parse error also skips loading the stops.
     */
    private void addLatLngForRoutesAndStops() {
        try {

            JSONObject objFeatures = new JSONObject(loadStreetCarRoutesFromAsset());
            JSONArray arrayFeatures = objFeatures.getJSONArray("features");

            // Feature order in the asset decides which list each route lands in: index 0 is
            // treated as downtown and index 1 as uptown.
            JSONObject objFeaturesDownTown = arrayFeatures.getJSONObject(0);
            parseJSON(listLatLngDowntown, objFeaturesDownTown);

            JSONObject objFeaturesUptown = arrayFeatures.getJSONObject(1);
            parseJSON(listLatLngUptown, objFeaturesUptown);

            JSONArray carStops = new JSONArray(loadStreetCarStopsFromAsset());
            listLatLngCarStops.clear();
            for (int i = 0; i < carStops.length(); i++) {
                JSONObject carStopsJSONObject = carStops.getJSONObject(i);
                // Each stop is an object with "lat" and "lon" members rather than a coordinate
                // array.
                LatLng latLng = new LatLng(carStopsJSONObject.getDouble("lat"), carStopsJSONObject.getDouble("lon"));
                listLatLngCarStops.add(i, latLng);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8, and returns
     * null on an IOException.
     */
    public String loadStreetCarStopsFromAsset() {
        String json = null;
        try {
            AssetManager manager = getActivity().getAssets();
            InputStream is = manager.open("street-car-stops.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Same loading scheme as the stops loader, applied to the routes file.
     */
    public String loadStreetCarRoutesFromAsset() {
        String json = null;
        try {
            AssetManager manager = getActivity().getAssets();
            InputStream is = manager.open("street-car-routes.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Runs on the main thread; it can fire more than once because both onCreateView and
     * parseResponse call getMapAsync with it.
     */
    private final OnMapReadyCallback callback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            Log.e("Google Maps", "onMapReady call");
            mMap = googleMap;
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Without permission it asks through the activity and returns before drawing
                // anything; the street car observer still draws later, since mMap is already set.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

                return;
            }
            mMap.setMyLocationEnabled(true);

            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    checkLocationPermission();
                    // Without a fix yet there is nowhere to go; the map keeps its camera.
                    if (mMap.getMyLocation() == null) return false;
                    double currentLatitude = mMap.getMyLocation().getLatitude();
                    double currentLongitude = mMap.getMyLocation().getLongitude();
                    LatLng currentLatLng = new LatLng(currentLatitude, currentLongitude);
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(currentLatLng, 18);
                    mMap.moveCamera(zoom);
                    mMap.animateCamera(zoom);

                    return true;
                }
            });

            checkLocationPermission();

            if (listStreetCars != null && listStreetCars.size() != 0) {
                // Already on the main thread, so runOnUiThread runs this at once and the cars are
                // drawn before the camera fit below.
                requireActivity().runOnUiThread(() -> {
                    LatLng latLng = mMap.getCameraPosition().target;

                    Location busStopLocation = new Location("gps");
                    busStopLocation.setLatitude(latLng.latitude);
                    busStopLocation.setLongitude(latLng.longitude);

                    markStreetCarsOnMap(listStreetCars);
                });

                mMap.setOnCameraIdleListener(() -> {
                    Log.e("Google Maps", "OnCameraIdleListener call");
                });

                mMap.setOnMarkerClickListener(marker -> {


                    return false;
                });

                if (isFirstTimeCameraAnimate) {
                    isFirstTimeCameraAnimate = false;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (StreetCar streetCar : listStreetCars) {
                        builder.include(streetCar.getLatLng());
                    }


                    // This overload takes the target area as 100 by 50 pixels with 10 pixels of
                    // padding, instead of using the map view's size.
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(builder.build(), 100, 50, 10);
                    mMap.moveCamera(zoom);
                    mMap.animateCamera(zoom);
                }

            } else {
                // With no cars yet, the camera goes to the fixed point; the observer draws the
                // cars once they arrive.
                jumpToHardCodeLocation();
            }
            // Drawn after the cars, since markStreetCarsOnMap clears the whole map.
            addRoutesAndStopsOnMap();
        }
    };

    /**
     * Registered during field initialisation, before the fragment is created, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<String[]> locationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts
                            .RequestMultiplePermissions(), result -> {
                        Boolean fineLocationGranted = result.getOrDefault(
                                Manifest.permission.ACCESS_FINE_LOCATION, false);
                        Boolean coarseLocationGranted = result.getOrDefault(
                                Manifest.permission.ACCESS_COARSE_LOCATION, false);
                        // Only the coarse grant is checked here; when it is present, the device
                        // location settings are checked against a default request.
                        if (coarseLocationGranted != null && coarseLocationGranted) {

                            LocationRequest locationRequest = LocationRequest.create();

                            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                                    .addLocationRequest(locationRequest);

                            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(requireContext()).checkLocationSettings(builder.build());

                            task.addOnFailureListener(requireActivity(), e -> {
                                if (e instanceof ResolvableApiException) {
                                    // Location settings are not satisfied, but this can be fixed
                                    // by showing the user a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult().
                                        ResolvableApiException resolvable = (ResolvableApiException) e;
                                        // Shows the system dialog that lets the user turn location
                                        // on; its result is not handled in this fragment.
                                        resolvable.startResolutionForResult(requireActivity(),
                                                0);
                                    } catch (IntentSender.SendIntentException sendEx) {
                                        // Ignore the error.
                                    }
                                }
                            });

                            task.addOnSuccessListener(requireActivity(), locationSettingsResponse -> {

                            });
                        }
                    }
            );


    /**
     * Called from onResume, from onMapReady and from each my-location tap, so the request and the
     * settings check can run many times in a session.
     */
    private void checkLocationPermission() {
        locationPermissionRequest.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
    }
}
