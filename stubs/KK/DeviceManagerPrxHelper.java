// Stand-in for the Ice-generated KK type DeviceManagerPrxHelper (the KK server's interface); hand-written, only the members the app calls.
package KK;

/**
 * Calls go to target.server() in process, unlike Ice proxies, which send requests to the remote
 * server.
 */
public final class DeviceManagerPrxHelper {
    private DeviceManagerPrxHelper() {
    }

    public static DeviceManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.DeviceManager.ID");
        return new DeviceManagerPrx() {
            @Override
            public void authDevice(AuthDeviceRequest req, AuthDeviceResponseHolder holder) {
                target.server().authDevice(req, holder);
            }

            @Override
            public void getDeviceState(GetDeviceStateRequest req, GetDeviceStateResponseHolder holder) {
                target.server().getDeviceState(req, holder);
            }

            @Override
            public void registerPush(RegisterPushRequest req, RegisterPushResponseHolder holder) {
                target.server().registerPush(req, holder);
            }
        };
    }
}
