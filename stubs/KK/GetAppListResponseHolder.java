// Stand-in for the Ice-generated KK type GetAppListResponseHolder (the KK server's interface; the light-app calls are named by us); hand-written, only the members the app calls.
package KK;

public final class GetAppListResponseHolder {
    public GetAppListResponse value;

    public GetAppListResponseHolder() {
    }

    public GetAppListResponseHolder(GetAppListResponse value) {
        this.value = value;
    }
}
