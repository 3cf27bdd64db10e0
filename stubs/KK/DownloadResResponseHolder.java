// Stand-in for the Ice-generated KK type DownloadResResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class DownloadResResponseHolder {
    public DownloadResResponse value;

    public DownloadResResponseHolder() {
    }

    public DownloadResResponseHolder(DownloadResResponse value) {
        this.value = value;
    }
}
