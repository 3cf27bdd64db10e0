// Stand-in for the Ice-generated KK type AppMessagePrxHelper (only the members the app calls).
package KK;

public final class AppMessagePrxHelper {
    private AppMessagePrxHelper() {
    }

    public static AppMessageManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.AppMessage.ID");
        return new AppMessageManagerPrx() {
            @Override
            public void readAppMessage(ReadAppMessageRequest req, ReadAppMessageResponseHolder holder) {
                target.server().messages().readAppMessage(req, holder);
            }
        };
    }
}
