// Stand-in for the Ice-generated KK type RegisterPushResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class RegisterPushResponse {
    public int retCode;

    public RegisterPushResponse() {
    }
}
