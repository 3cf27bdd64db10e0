// Stand-in for the Ice-generated KK type AppMessageManagerPrx (only the members the app calls).
package KK;

public interface AppMessageManagerPrx {
    void readAppMessage(ReadAppMessageRequest req, ReadAppMessageResponseHolder holder);
}
