// Stand-in for the Ice-generated KK type ConfigManagerPrx (the KK server's interface); hand-written, only the members the app calls.
package KK;

public interface ConfigManagerPrx {
    void getGlobalConfig(GetGlobalConfigRequest req, GetGlobalConfigResponseHolder holder);
}
