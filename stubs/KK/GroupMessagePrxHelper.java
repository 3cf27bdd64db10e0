// Stand-in for the Ice-generated KK type GroupMessagePrxHelper (only the members the app calls).
package KK;

/**
 * Unlike Ice's helper, the proxy made here is no Ice.ObjectPrx and hands each request object
 * straight to the in-process server without marshalling it.
 */
public final class GroupMessagePrxHelper {
    private GroupMessagePrxHelper() {
    }

    public static GroupMessagePrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.GroupMessage.ID");
        return new GroupMessagePrx() {
            @Override
            public void readGroupMessage(ReadGroupMessageRequest req, ReadGroupMessageResponseHolder holder) {
                target.server().messages().readGroupMessage(req, holder);
            }

            @Override
            public void sendGroupMsg6e(SendGroupMsg6eRequest req, SendGroupMsg6eResponseHolder holder) {
                target.server().messages().sendGroupMsg6e(req, holder);
            }
        };
    }
}
