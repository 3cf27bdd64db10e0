// Stand-in for the Ice-generated KK type SyncPersonResponseHolder (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public final class SyncPersonResponseHolder {
    public SyncPersonResponse value;

    public SyncPersonResponseHolder() {
    }

    public SyncPersonResponseHolder(SyncPersonResponse value) {
        this.value = value;
    }
}
