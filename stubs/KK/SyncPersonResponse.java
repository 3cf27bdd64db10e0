// Stand-in for the Ice-generated KK type SyncPersonResponse (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public class SyncPersonResponse {
    public int retCode;
    public PersonData[] persons;

    public SyncPersonResponse() {
    }
}
