package com.google.android.gms.maps;

public final class R {

    private R() {}

    public static final class attr {
        public static final int ambientEnabled = 2130903088;
        public static final int backgroundColor = 2130903109;
        public static final int cameraBearing = 2130903176;
        public static final int cameraMaxZoomPreference = 2130903177;
        public static final int cameraMinZoomPreference = 2130903178;
        public static final int cameraTargetLat = 2130903179;
        public static final int cameraTargetLng = 2130903180;
        public static final int cameraTilt = 2130903181;
        public static final int cameraZoom = 2130903182;
        public static final int latLngBoundsNorthEastLatitude = 2130903554;
        public static final int latLngBoundsNorthEastLongitude = 2130903555;
        public static final int latLngBoundsSouthWestLatitude = 2130903556;
        public static final int latLngBoundsSouthWestLongitude = 2130903557;
        public static final int liteMode = 2130903652;
        public static final int mapColorScheme = 2130903655;
        public static final int mapId = 2130903656;
        public static final int mapType = 2130903657;
        public static final int uiCompass = 2130904062;
        public static final int uiMapToolbar = 2130904063;
        public static final int uiRotateGestures = 2130904064;
        public static final int uiScrollGestures = 2130904065;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130904066;
        public static final int uiTiltGestures = 2130904067;
        public static final int uiZoomControls = 2130904068;
        public static final int uiZoomGestures = 2130904069;
        public static final int useViewLifecycle = 2130904074;
        public static final int zOrderOnTop = 2130904105;

        private attr() {}
    }

    public static final class id {
        public static final int dark = 2131296455;
        public static final int follow_system = 2131296541;
        public static final int hybrid = 2131296570;
        public static final int light = 2131296606;
        public static final int none = 2131296708;
        public static final int normal = 2131296709;
        public static final int satellite = 2131296791;
        public static final int terrain = 2131296881;

        private id() {}
    }

    public static final class styleable {
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapColorScheme = 14;
        public static final int MapAttrs_mapId = 15;
        public static final int MapAttrs_mapType = 16;
        public static final int MapAttrs_uiCompass = 17;
        public static final int MapAttrs_uiMapToolbar = 18;
        public static final int MapAttrs_uiRotateGestures = 19;
        public static final int MapAttrs_uiScrollGestures = 20;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;
        public static final int MapAttrs_uiTiltGestures = 22;
        public static final int MapAttrs_uiZoomControls = 23;
        public static final int MapAttrs_uiZoomGestures = 24;
        public static final int MapAttrs_useViewLifecycle = 25;
        public static final int MapAttrs_zOrderOnTop = 26;
        public static final int[] MapAttrs = new int[]{
                2130903088,
                2130903109,
                2130903176,
                2130903177,
                2130903178,
                2130903179,
                2130903180,
                2130903181,
                2130903182,
                2130903554,
                2130903555,
                2130903556,
                2130903557,
                2130903652,
                2130903655,
                2130903656,
                2130903657,
                2130904062,
                2130904063,
                2130904064,
                2130904065,
                2130904066,
                2130904067,
                2130904068,
                2130904069,
                2130904074,
                2130904105
        };

        private styleable() {}
    }
}
