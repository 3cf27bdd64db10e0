// Stand-in for the Ice-generated KK type GroupMessagePrx (only the members the app calls).
package KK;

public interface GroupMessagePrx {
    void readGroupMessage(ReadGroupMessageRequest req, ReadGroupMessageResponseHolder holder);

    void sendGroupMsg6e(SendGroupMsg6eRequest req, SendGroupMsg6eResponseHolder holder);
}
