// Stand-in for the Ice-generated KK type DeviceManagerPrx (the KK server's interface); hand-written, only the members the app calls.
package KK;

public interface DeviceManagerPrx {
    void authDevice(AuthDeviceRequest req, AuthDeviceResponseHolder holder);

    void getDeviceState(GetDeviceStateRequest req, GetDeviceStateResponseHolder holder);

    void registerPush(RegisterPushRequest req, RegisterPushResponseHolder holder);
}
