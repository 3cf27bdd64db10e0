// Stand-in for the Ice-generated KK type UploadResResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class UploadResResponseHolder {
    public UploadResResponse value;

    public UploadResResponseHolder() {
    }

    public UploadResResponseHolder(UploadResResponse value) {
        this.value = value;
    }
}
