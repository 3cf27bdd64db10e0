// Stand-in for the Ice-generated KK type ContactManagerPrx (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public interface ContactManagerPrx {
    void syncPerson(SyncPersonRequest req, SyncPersonResponseHolder holder);

    void getDepartments(GetDepartmentsRequest req, GetDepartmentsResponseHolder holder);

    void modPerson(ModPersonRequest req, ModPersonResponseHolder holder);
}
