// Stand-in for the Ice-generated KK type PublicServicePrxHelper (only the members the app calls).
package KK;

/**
 * Unlike Ice's helper, the returned proxy is no Ice.ObjectPrx, and each call hands its request
 * object to the in-process server without marshalling it.
 */
public final class PublicServicePrxHelper {
    private PublicServicePrxHelper() {
    }

    public static PublicServicePrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.PublicService.ID");
        return new PublicServicePrx() {
            @Override
            public void readServiceMessage(ReadServiceMessageRequest req, ReadServiceMessageResponseHolder holder) {
                target.server().messages().readServiceMessage(req, holder);
            }

            @Override
            public void sendServiceMessage6e(SendServiceMessage6eRequest req, SendServiceMessage6eResponseHolder holder) {
                target.server().messages().sendServiceMessage6e(req, holder);
            }

            @Override
            public void getPublicServiceDetail(GetPublicServiceDetailRequest req, GetPublicServiceDetailResponseHolder holder) {
                target.server().messages().getPublicServiceDetail(req, holder);
            }
        };
    }
}
