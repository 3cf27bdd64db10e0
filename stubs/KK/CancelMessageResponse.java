// Stand-in for the Ice-generated KK type CancelMessageResponse (only the members the app calls).
package KK;

public class CancelMessageResponse {
    public int retCode;
}
