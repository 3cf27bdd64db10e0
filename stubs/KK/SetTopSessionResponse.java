// Stand-in for the Ice-generated KK type SetTopSessionResponse (only the members the app calls).
package KK;

public class SetTopSessionResponse {
    public int retCode;
    public long setTopTime;
}
