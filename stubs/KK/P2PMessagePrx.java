// Stand-in for the Ice-generated KK type P2PMessagePrx (only the members the app calls).
package KK;

public interface P2PMessagePrx {
    void readUserMessage(ReadUserMessageRequest req, ReadUserMessageResponseHolder holder);

    void sendUserMessage6e(SendUserMessage6eRequest req, SendUserMessage6eResponseHolder holder);
}
