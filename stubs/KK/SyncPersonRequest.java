// Stand-in for the Ice-generated KK type SyncPersonRequest (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public class SyncPersonRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    /** The persons asked for; an empty list asks for every person. */
    public int[] ids;

    public SyncPersonRequest() {
    }
}
