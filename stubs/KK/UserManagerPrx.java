// Stand-in for the Ice-generated KK type UserManagerPrx (the KK server's interface); hand-written, only the members the app calls.
package KK;

public interface UserManagerPrx {
    void login(LoginRequest req, LoginResponseHolder holder);

    void logout(LogoutRequest req, LogoutResponseHolder holder);
}
