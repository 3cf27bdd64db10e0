// Stand-in for the Ice-generated KK type LoginResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class LoginResponseHolder {
    public LoginResponse value;

    public LoginResponseHolder() {
    }

    public LoginResponseHolder(LoginResponse value) {
        this.value = value;
    }
}
