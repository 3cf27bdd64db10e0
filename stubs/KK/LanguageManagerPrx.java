// Stand-in for the Ice-generated KK type LanguageManagerPrx (the KK server's interface; the language call is named by us); hand-written, only the members the app calls.
package KK;

public interface LanguageManagerPrx {
    void setLanguage(SetLanguageRequest req, SetLanguageResponseHolder holder);
}
