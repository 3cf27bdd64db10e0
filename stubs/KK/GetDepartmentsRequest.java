// Stand-in for the Ice-generated KK type GetDepartmentsRequest (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public class GetDepartmentsRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;

    public GetDepartmentsRequest() {
    }
}
