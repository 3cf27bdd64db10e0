// Stand-in for the Ice-generated KK type UserManagerPrxHelper (the KK server's interface); hand-written, only the members the app calls.
package KK;

public final class UserManagerPrxHelper {
    private UserManagerPrxHelper() {
    }

    public static UserManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.UserManager.ID");
        return new UserManagerPrx() {
            @Override
            public void login(LoginRequest req, LoginResponseHolder holder) {
                target.server().login(req, holder);
            }

            @Override
            public void logout(LogoutRequest req, LogoutResponseHolder holder) {
                target.server().logout(req, holder);
            }
        };
    }
}
