// Stand-in for the Ice-generated KK type LogoutResponseHolder (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class LogoutResponseHolder {
    public LogoutResponse value;

    public LogoutResponseHolder() {
    }

    public LogoutResponseHolder(LogoutResponse value) {
        this.value = value;
    }
}
