// Stand-in for the Ice-generated KK type ClientUpdatePrxHelper (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class ClientUpdatePrxHelper {
    private ClientUpdatePrxHelper() {
    }

    public static ClientUpdatePrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.ClientUpdate.ID");
        return new ClientUpdatePrx() {
            @Override
            public void getClientVersion(GetClientVersionRequest req, GetClientVersionResponseHolder holder) {
                target.server().getClientVersion(req, holder);
            }
        };
    }
}
