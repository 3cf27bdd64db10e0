// Stand-in for the Baidu map SDK's PoiInfo (com.baidu.mapapi.search.core), which is not served: a place, as a plain bean.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
