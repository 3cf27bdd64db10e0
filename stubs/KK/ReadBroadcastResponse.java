// Stand-in for the Ice-generated KK type ReadBroadcastResponse (only the members the app calls).
package KK;

public class ReadBroadcastResponse {
    public int retCode;
}
