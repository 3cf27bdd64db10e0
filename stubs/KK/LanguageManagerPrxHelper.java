// Stand-in for the Ice-generated KK type LanguageManagerPrxHelper (the KK server's interface; the language call is named by us); hand-written, only the members the app calls.
package KK;

public final class LanguageManagerPrxHelper {
    private LanguageManagerPrxHelper() {
    }

    public static LanguageManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.LanguageManager.ID");
        return new LanguageManagerPrx() {
            @Override
            public void setLanguage(SetLanguageRequest req, SetLanguageResponseHolder holder) {
                target.server().languages().setLanguage(req, holder);
            }
        };
    }
}
