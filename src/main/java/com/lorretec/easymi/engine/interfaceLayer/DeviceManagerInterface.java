package com.lorretec.easymi.engine.interfaceLayer;

/** The device's standing with the KK server, as the UI sees it. */
public interface DeviceManagerInterface {
    /**
     * The device state. The order follows the server's state numbers (0 authorised, 1 not
     * authorised, 2 data cleared, 3 reset, 4 bad environment, 5 locked as illegal).
     */
    enum DeviceAuthedFlag {
        DEVICE_AUTHED, DEVICE_NOT_AUTHED, DEVICE_DATA_CLEARED, DEVICE_RESETED, BAD_DEVICE_ENV, DEVICE_LOCKED_ILLEGAL
    }
}
