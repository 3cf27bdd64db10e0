// Stand-in for the Baidu map SDK's LatLng (com.baidu.mapapi.model), which is not served: a position, as a plain bean.
package com.baidu.mapapi.model;

public class LatLng {
    public double latitude;
    public double longitude;
}
