// Stand-in for the Ice-generated KK type P2PMessagePrxHelper (only the members the app calls).
package KK;

/**
 * Unlike Ice's helper, the proxy made here is no Ice.ObjectPrx and passes request objects on
 * without marshalling them.
 */
public final class P2PMessagePrxHelper {
    private P2PMessagePrxHelper() {
    }

    public static P2PMessagePrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.P2PMessage.ID");
        return new P2PMessagePrx() {
            @Override
            public void readUserMessage(ReadUserMessageRequest req, ReadUserMessageResponseHolder holder) {
                target.server().messages().readUserMessage(req, holder);
            }

            @Override
            public void sendUserMessage6e(SendUserMessage6eRequest req, SendUserMessage6eResponseHolder holder) {
                target.server().messages().sendUserMessage6e(req, holder);
            }
        };
    }
}
