// Stand-in for the Ice-generated KK type ModPersonResponseHolder (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

public final class ModPersonResponseHolder {
    public ModPersonResponse value;

    public ModPersonResponseHolder() {
    }

    public ModPersonResponseHolder(ModPersonResponse value) {
        this.value = value;
    }
}
