// Stand-in for the Ice-generated KK type GetGlobalConfigResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class GetGlobalConfigResponseHolder {
    public GetGlobalConfigResponse value;

    public GetGlobalConfigResponseHolder() {
    }

    public GetGlobalConfigResponseHolder(GetGlobalConfigResponse value) {
        this.value = value;
    }
}
