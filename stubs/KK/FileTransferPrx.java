// Stand-in for the Ice-generated KK type FileTransferPrx (the KK server's interface); hand-written, only the members the app calls.
package KK;

public interface FileTransferPrx {
    void upload(UploadResRequest req, UploadResResponseHolder holder);

    void download(DownloadResRequest req, DownloadResResponseHolder holder);
}
