// Stand-in for the Ice-generated KK type ReadSessionMessageResponse (only the members the app calls).
package KK;

public class ReadSessionMessageResponse {
    public int retCode;
}
