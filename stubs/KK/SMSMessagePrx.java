// Stand-in for the Ice-generated KK type SMSMessagePrx (only the members the app calls).
package KK;

public interface SMSMessagePrx {
    void readSmsMessage(ReadSmsMessageRequest req, ReadSmsMessageResponseHolder holder);
}
