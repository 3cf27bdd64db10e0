// Stand-in for the Ice-generated KK type ConfigManagerPrxHelper (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class ConfigManagerPrxHelper {
    private ConfigManagerPrxHelper() {
    }

    public static ConfigManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.ConfigManager.ID");
        return new ConfigManagerPrx() {
            @Override
            public void getGlobalConfig(GetGlobalConfigRequest req, GetGlobalConfigResponseHolder holder) {
                target.server().getGlobalConfig(req, holder);
            }
        };
    }
}
