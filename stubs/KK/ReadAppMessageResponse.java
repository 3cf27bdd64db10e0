// Stand-in for the Ice-generated KK type ReadAppMessageResponse (only the members the app calls).
package KK;

public class ReadAppMessageResponse {
    public int retCode;
}
