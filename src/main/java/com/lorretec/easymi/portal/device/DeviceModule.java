/*
 * Passes the device's authorisation flag and lock state straight through from the engine's
 * DeviceManager, keeping no state besides its own lazily created single instance.
 */
package com.lorretec.easymi.portal.device;

import com.lorretec.easymi.engine.interfaceLayer.DeviceManagerInterface.DeviceAuthedFlag;
import com.lorretec.easymi.engine.modal.device.DeviceManager;

/** The portal's view of the device state. */
public class DeviceModule {
    private static DeviceModule instance;

    private DeviceModule() {
    }

    /**
     * Synchronized so that two threads making the first call at once still share one instance.
     */
    public static synchronized DeviceModule getInstance() {
        if (instance == null) {
            instance = new DeviceModule();
        }
        return instance;
    }

    public DeviceAuthedFlag checkDeviceAuthed() {
        return DeviceManager.getInstance().isDeviceAuthed();
    }

    /** Whether the server locked this device. */
    public boolean isDeviceLocked() {
        return DeviceManager.getInstance().isDeviceLocked();
    }
}
