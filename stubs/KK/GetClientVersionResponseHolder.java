// Stand-in for the Ice-generated KK type GetClientVersionResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class GetClientVersionResponseHolder {
    public GetClientVersionResponse value;

    public GetClientVersionResponseHolder() {
    }

    public GetClientVersionResponseHolder(GetClientVersionResponse value) {
        this.value = value;
    }
}
