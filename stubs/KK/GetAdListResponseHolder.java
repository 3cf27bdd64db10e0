// Stand-in for the Ice-generated KK type GetAdListResponseHolder (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public final class GetAdListResponseHolder {
    public GetAdListResponse value;

    public GetAdListResponseHolder() {
    }

    public GetAdListResponseHolder(GetAdListResponse value) {
        this.value = value;
    }
}
