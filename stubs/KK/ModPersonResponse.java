// Stand-in for the Ice-generated KK type ModPersonResponse (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public class ModPersonResponse {
    public int retCode;

    public ModPersonResponse() {
    }
}
