package com.lorretec.eweixin.portal.ad;

/** One ad of the splash screen, its image stored on the device. */
public class Advertisement {
    public int id;
    /** The image file. */
    public String local_path;
    /** Seconds the ad shows before the main screen comes. */
    public int interval;
    /** The landing page; "" when the ad has none. */
    public String page_url = "";
}
