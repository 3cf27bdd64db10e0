// Stand-in for the Ice-generated KK type ModPersonRequest (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public class ModPersonRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    /** The user's own profile with its new values; its iconUrl is null to keep the icon. */
    public PersonData person;

    public ModPersonRequest() {
    }
}
