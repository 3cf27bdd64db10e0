// Stand-in for the Ice-generated KK type RegisterPushResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class RegisterPushResponseHolder {
    public RegisterPushResponse value;

    public RegisterPushResponseHolder() {
    }

    public RegisterPushResponseHolder(RegisterPushResponse value) {
        this.value = value;
    }
}
