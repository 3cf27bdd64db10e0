// Stand-in for the Ice-generated KK type MsgReportInfo (only the members the app calls).
package KK;

public class MsgReportInfo {
    public int total;
    public int unRead;
    public int state;
}
