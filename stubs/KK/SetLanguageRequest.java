// Stand-in for the Ice-generated KK type SetLanguageRequest (the KK server's interface; the language call is named by us); hand-written, only the members the app calls.
package KK;

public class SetLanguageRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    /** "zh_cn", "en" or "zh_hk". */
    public String lang;

    public SetLanguageRequest() {
    }
}
