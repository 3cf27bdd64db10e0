// Stand-in for the Ice-generated KK type MessageReport6 (only the members the app calls).
package KK;

public class MessageReport6 {
    public int departmentID;
    public int userID;
    public String userName;
    public String userNameEN;
    public String userNameTC;
    public int state;
}
