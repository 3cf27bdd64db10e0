// Stand-in for the Ice-generated KK type ContactManagerPrxHelper (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public final class ContactManagerPrxHelper {
    private ContactManagerPrxHelper() {
    }

    public static ContactManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.ContactManager.ID");
        return new ContactManagerPrx() {
            @Override
            public void syncPerson(SyncPersonRequest req, SyncPersonResponseHolder holder) {
                target.server().contacts().syncPerson(req, holder);
            }

            @Override
            public void getDepartments(GetDepartmentsRequest req, GetDepartmentsResponseHolder holder) {
                target.server().contacts().getDepartments(req, holder);
            }

            @Override
            public void modPerson(ModPersonRequest req, ModPersonResponseHolder holder) {
                target.server().contacts().modPerson(req, holder);
            }
        };
    }
}
