// Stand-in for the Ice-generated KK type BroadcastReceiver (only the members the app calls).
package KK;

public class BroadcastReceiver {
    public int receiverID;
    public String receiverName;
    public int departmentID;
    public int reciverType;
}
