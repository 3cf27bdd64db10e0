// Stand-in for the Ice-generated KK type ResourceTransferPrx (only the members the app calls).
package KK;

public interface ResourceTransferPrx {
    void copyResources(CopyResourcesRequest req, CopyResourcesResponseHolder holder);

    void batchCheckResValid(BatchCheckResValidRequest req, BatchCheckResValidResponseHolder holder) throws KKException;
}
