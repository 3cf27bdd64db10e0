// Stand-in for the Ice-generated KK type SetLanguageResponse (the KK server's interface; the language call is named by us); hand-written, only the members the app calls.
package KK;

public class SetLanguageResponse {
    public int retCode;

    public SetLanguageResponse() {
    }
}
