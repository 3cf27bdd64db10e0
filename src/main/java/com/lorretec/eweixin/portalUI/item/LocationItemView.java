package com.lorretec.eweixin.portalUI.item;

import com.lorretec.common.config.Config;

/** The map picture of a location message. */
public class LocationItemView {
    /** The static-map image of the point, from the map service set as "mapImageUrl" in the Engine settings. */
    public static String generateMapImageUrl(String lon, String lat) {
        return Config.getInstance().getMoudle("Engine").getStringItem("mapImageUrl", "")
                + "?center=" + lon + "," + lat + "&width=460&height=300&zoom=17";
    }
}
