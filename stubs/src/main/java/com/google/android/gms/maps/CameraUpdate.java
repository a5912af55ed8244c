// Stand-in for the Google Maps SDK's CameraUpdate: a camera move that GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    /** A null target keeps the camera's target, a NaN zoom its zoom. */
    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null, 0, 0, 0);
    }

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition camera, float density) {
        if (bounds != null) {
            // The largest zoom at which the bounds fit the given box less its padding.
            double tile = 256 * density;
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double spanY = GoogleMap.worldY(bounds.southwest) - GoogleMap.worldY(bounds.northeast);
            double fitX = Math.log((width - 2 * padding) / (tile * spanX)) / Math.log(2);
            double fitY = Math.log((height - 2 * padding) / (tile * spanY)) / Math.log(2);
            float fit = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(fitX, fitY)));
            return CameraPosition.fromLatLngZoom(bounds.getCenter(), fit);
        }
        return CameraPosition.fromLatLngZoom(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom : Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
    }
}
