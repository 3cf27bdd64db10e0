// Stand-in for the Ice-generated KK type ClientUpdatePrx (the KK server's interface); hand-written, only the members the app calls.
package KK;

public interface ClientUpdatePrx {
    void getClientVersion(GetClientVersionRequest req, GetClientVersionResponseHolder holder);
}
