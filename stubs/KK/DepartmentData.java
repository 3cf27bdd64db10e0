// Stand-in for the Ice-generated KK type DepartmentData (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public class DepartmentData {
    public int departmentID;
    public String departmentName;
    /** 0 for a top department. */
    public int parentID;
    public int memberCount;

    public DepartmentData() {
    }
}
