// Stand-in for the Ice-generated KK type GetDeviceStateResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class GetDeviceStateResponseHolder {
    public GetDeviceStateResponse value;

    public GetDeviceStateResponseHolder() {
    }

    public GetDeviceStateResponseHolder(GetDeviceStateResponse value) {
        this.value = value;
    }
}
