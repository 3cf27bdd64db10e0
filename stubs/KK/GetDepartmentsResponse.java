// Stand-in for the Ice-generated KK type GetDepartmentsResponse (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public class GetDepartmentsResponse {
    public int retCode;
    public DepartmentData[] departments;

    public GetDepartmentsResponse() {
    }
}
