// Stand-in for the Ice-generated KK type ResourceTransferPrxHelper (only the members the app calls).
package KK;

/**
 * Unlike Ice's helper, this class is no Ice.ObjectPrx, and its calls pass request objects on
 * without marshalling them.
 */
public final class ResourceTransferPrxHelper implements ResourceTransferPrx {
    private final ProxyTarget target;

    private ResourceTransferPrxHelper(ProxyTarget target) {
        this.target = target;
    }

    public static ResourceTransferPrx uncheckedCast(Ice.ObjectPrx base) {
        return base == null ? null : new ResourceTransferPrxHelper(new ProxyTarget(base, "KK.ResourceTransfer.ID"));
    }

    @Override
    public void copyResources(CopyResourcesRequest req, CopyResourcesResponseHolder holder) {
        target.server().messages().copyResources(req, holder);
    }

    @Override
    public void batchCheckResValid(BatchCheckResValidRequest req, BatchCheckResValidResponseHolder holder) throws KKException {
        target.server().messages().batchCheckResValid(req, holder);
    }
}
