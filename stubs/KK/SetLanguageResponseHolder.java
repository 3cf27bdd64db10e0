// Stand-in for the Ice-generated KK type SetLanguageResponseHolder (the KK server's interface; the language call is named by us); hand-written, only the members the app calls.
package KK;

public final class SetLanguageResponseHolder {
    public SetLanguageResponse value;

    public SetLanguageResponseHolder() {
    }

    public SetLanguageResponseHolder(SetLanguageResponse value) {
        this.value = value;
    }
}
