// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which is not served:
// a position with its result type, filled from Android's own location service.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** The request's criteria or the network kept the fix from being made. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;
    /** No position could be had. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double longitude;
    private final double latitude;

    public BDLocation(int locType, double longitude, double latitude) {
        this.locType = locType;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
