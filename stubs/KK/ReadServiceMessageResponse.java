// Stand-in for the Ice-generated KK type ReadServiceMessageResponse (only the members the app calls).
package KK;

public class ReadServiceMessageResponse {
    public int retCode;
}
