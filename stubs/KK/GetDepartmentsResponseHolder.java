// Stand-in for the Ice-generated KK type GetDepartmentsResponseHolder (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public final class GetDepartmentsResponseHolder {
    public GetDepartmentsResponse value;

    public GetDepartmentsResponseHolder() {
    }

    public GetDepartmentsResponseHolder(GetDepartmentsResponse value) {
        this.value = value;
    }
}
