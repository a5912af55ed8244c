// Stand-in for the Google Maps SDK's GoogleMap (a renderer): keeps the camera, markers, circles and
// polylines, draws them in SupportMapFragment's view on a Web Mercator projection, shows each marker
// as a tappable image (its title as content description) and tells the camera-idle listener after moves.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;
    private boolean idlePending;
    private Marker infoWindowMarker;
    private MapLayer layer;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    View createView(Context context) {
        layer = new MapLayer(context);
        render();
        return layer;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, context.getResources().getDisplayMetrics().density);
        if (layer != null) {
            layer.requestLayout();
            layer.invalidate();
        }
        // Moves in one go settle once; the listener is told after the caller's code has run.
        if (!idlePending) {
            idlePending = true;
            handler.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    /**
     * Applies the move at once, exactly like moveCamera, whereas the SDK animates over time; the
     * idle listener is still told once, after a post.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] made = new Marker[1];
        made[0] = new Marker(options, () -> removeMarker(made[0]));
        markers.put(made[0], options);
        render();
        return made[0];
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        render();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        render();
        return polyline;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        infoWindowMarker = null;
        render();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers.keySet());
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Only sets a flag. The SDK needs location permission here (throwing SecurityException without
     * it) and draws a my-location dot and button; this stub draws neither, and never calls the
     * stored button listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known fix (GPS, else network) while the my-location layer is on. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
        }
        render();
    }

    // Default behaviour when the listener does not consume the tap: open the info window and
    // centre the camera on the marker.
    private void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        infoWindowMarker = marker;
        render();
        moveCamera(new CameraUpdate(marker.getPosition(), Float.NaN));
    }

    private void render() {
        if (layer == null) {
            return;
        }
        layer.removeAllViews();
        for (Map.Entry<Marker, MarkerOptions> entry : markers.entrySet()) {
            Marker marker = entry.getKey();
            if (!marker.isVisible()) {
                continue;
            }
            ImageView icon = new ImageView(layer.getContext());
            // A marker without an icon gets an empty image here, where the SDK draws its default
            // pin.
            if (entry.getValue().getIcon() != null) {
                icon.setImageResource(entry.getValue().getIcon().getResourceId());
            }
            icon.setContentDescription(marker.getTitle());
            icon.setTag(marker);
            icon.setOnClickListener(v -> onMarkerTapped(marker));
            layer.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View infoWindow = infoWindowMarker == null ? null : infoWindow(infoWindowMarker);
        if (infoWindow != null) {
            layer.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layer.invalidate();
    }

    private View infoWindow(Marker marker) {
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window != null) {
            return window;
        }
        View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
        if (contents == null && marker.getTitle() != null) {
            TextView title = new TextView(layer.getContext());
            title.setText(marker.getTitle());
            contents = title;
        }
        if (contents == null) {
            return null;
        }
        FrameLayout frame = new FrameLayout(layer.getContext());
        frame.setBackgroundColor(Color.WHITE);
        int padding = Math.round(8 * layer.getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(contents);
        return frame;
    }

    static double worldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private class MapLayer extends FrameLayout {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapLayer(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(232, 234, 237));
            setOnClickListener(v -> {
                infoWindowMarker = null;
                render();
            });
        }

        private double worldSize() {
            return 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        }

        private PointF toScreen(LatLng point) {
            double world = worldSize();
            return new PointF((float) ((worldX(point) - worldX(camera.target)) * world + getWidth() / 2.0),
                    (float) ((worldY(point) - worldY(camera.target)) * world + getHeight() / 2.0));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int markerTop = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                Marker marker = child.getTag() instanceof Marker ? (Marker) child.getTag() : infoWindowMarker;
                PointF p = toScreen(marker.getPosition());
                if (child.getTag() instanceof Marker) {
                    // Anchored at the bottom centre of the image.
                    child.layout(Math.round(p.x - w / 2f), Math.round(p.y - h), Math.round(p.x + w / 2f), Math.round(p.y));
                    if (marker == infoWindowMarker) {
                        markerTop = h;
                    }
                } else {
                    int bottomEdge = Math.round(p.y - markerTop);
                    child.layout(Math.round(p.x - w / 2f), bottomEdge - h, Math.round(p.x + w / 2f), bottomEdge);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            double metresPerWorld = 2 * Math.PI * 6378137;
            for (Circle circle : circles) {
                PointF c = toScreen(circle.getCenter());
                float r = (float) (circle.getRadius() * worldSize()
                        / (metresPerWorld * Math.cos(Math.toRadians(circle.getCenter().latitude))));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c.x, c.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                // A fixed 10-pixel width is used here; the circle's own stroke width is not read,
                // unlike the SDK, which draws the width that was set.
                paint.setStrokeWidth(10f);
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(c.x, c.y, r, paint);
            }
            for (Polyline polyline : polylines) {
                Path path = new Path();
                List<LatLng> points = polyline.getPoints();
                for (int i = 0; i < points.size(); i++) {
                    PointF p = toScreen(points.get(i));
                    if (i == 0) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polyline.getWidth());
                paint.setColor(polyline.getColor());
                // Any non-null end cap draws as round here, while the SDK draws butt, square,
                // round or custom caps as set; the start cap is not read at all.
                paint.setStrokeCap(polyline.getEndCap() != null ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                paint.setStrokeJoin(polyline.getJointType() == JointType.ROUND ? Paint.Join.ROUND : Paint.Join.MITER);
                canvas.drawPath(path, paint);
            }
        }
    }
}
