// Stand-in for the Ice-generated KK type MessageReport (only the members the app calls).
package KK;

public class MessageReport {
    public int userID;
    public String userName;
    public int departmentID;
    public int mobileReport;
    public int pcReport;
    public long lastUpdate;
}
