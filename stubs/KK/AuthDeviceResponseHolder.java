// Stand-in for the Ice-generated KK type AuthDeviceResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class AuthDeviceResponseHolder {
    public AuthDeviceResponse value;

    public AuthDeviceResponseHolder() {
    }

    public AuthDeviceResponseHolder(AuthDeviceResponse value) {
        this.value = value;
    }
}
