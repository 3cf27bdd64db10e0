// Stand-in for the Ice-generated KK type BroadcastMessagePrxHelper (only the members the app calls).
package KK;

/**
 * Calls go to target.server().messages() in process, unlike Ice proxies, which send requests
 * remotely.
 */
public final class BroadcastMessagePrxHelper {
    private BroadcastMessagePrxHelper() {
    }

    public static BroadcastMessagePrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.BroadcastMessage.ID");
        return new BroadcastMessagePrx() {
            @Override
            public void readBroadcast(ReadBroadcastRequest req, ReadBroadcastResponseHolder holder) {
                target.server().messages().readBroadcast(req, holder);
            }

            @Override
            public void getBroadcastReceiver(GetBroadcastReceiverRequest req, GetBroadcastReceiverResponseHolder holder) {
                target.server().messages().getBroadcastReceiver(req, holder);
            }
        };
    }
}
