// Stand-in for the Ice-generated KK type PublicServicePrx (only the members the app calls).
package KK;

public interface PublicServicePrx {
    void readServiceMessage(ReadServiceMessageRequest req, ReadServiceMessageResponseHolder holder);

    void sendServiceMessage6e(SendServiceMessage6eRequest req, SendServiceMessage6eResponseHolder holder);

    void getPublicServiceDetail(GetPublicServiceDetailRequest req, GetPublicServiceDetailResponseHolder holder);
}
