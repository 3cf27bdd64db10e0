// Stand-in for the Ice-generated KK type FileTransferPrxHelper (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class FileTransferPrxHelper {
    private FileTransferPrxHelper() {
    }

    public static FileTransferPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.FileTransfer.ID");
        return new FileTransferPrx() {
            @Override
            public void upload(UploadResRequest req, UploadResResponseHolder holder) {
                target.server().upload(req, holder);
            }

            @Override
            public void download(DownloadResRequest req, DownloadResResponseHolder holder) {
                target.server().download(req, holder);
            }
        };
    }
}
