package com.lorretec.easymi.portal.user;

import static org.junit.Assert.assertEquals;

import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.selnotix.kkplus.AppHarness;

import KK.EUserPushState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login rules the login screens rest on: the server's refusals and the offline credential. */
@RunWith(RobolectricTestRunner.class)
public class UserModuleTest {
    private final AppHarness host = new AppHarness();

    @Before
    public void setUp() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.launch().waitFor(LoginActivity.class);
        assertEquals(0, CommunicatorManager.getInstance().setServerAddress("127.0.0.1", "" + AppHarness.PORT));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds a User with the name remembered, starts an online or offline login and blocks on the
     * latch for up to 10 seconds; if no callback arrives in that time, result[0] keeps its initial
     * 0.
     */
    private int login(String name, String password, boolean online) throws InterruptedException {
        User user = new User();
        user.setLoginNameForShow(name);
        user.setPassWord(password);
        user.setRememberUSerName(true);
        // The anonymous callback can only capture effectively final locals, so the code is passed
        // back through a one-element array.
        final int[] result = new int[1];
        final CountDownLatch done = new CountDownLatch(1);
        DEngineCallBack callBack = new DEngineCallBack() {
            @Override
            public void callBack(int retCode, Object obj) {
                result[0] = retCode;
                done.countDown();
            }
        };
        if (online) {
            UserModule.getInstance().loginOnline(user, callBack);
        } else {
            UserModule.getInstance().loginOffline(user, callBack);
        }
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    @Test
    public void serverRefusalsComeBackAsTheirCodes() throws Exception {
        // A wrong password for a known name gives 301, an unknown name 302 and wangwu's account
        // 303, while "ZhangSan" logs in, so the name is matched regardless of case.
        assertEquals(301, login("zhangsan", "bad", true));
        assertEquals(302, login("nobody", "x", true));
        assertEquals(303, login("wangwu", "111111", true));
        assertEquals(0, login("ZhangSan", "123456", true));
    }

    @Test
    public void offlineLoginChecksTheStoredCredential() throws Exception {
        // Before any online login there is no stored credential, and offline login returns -2.
        assertEquals(-2, login("zhangsan", "123456", false));
        assertEquals(0, login("zhangsan", "123456", true));
        // With the server stopped, the offline answers come only from the credential saved by the
        // online login before; a wrong password then gives 301, the server's code for it.
        host.server.stop();
        assertEquals(301, login("zhangsan", "bad", false));
        assertEquals(0, login("zhangsan", "123456", false));
    }

    @Test
    public void expiredLicenceEndsTheOfflineLoginToo() throws Exception {
        assertEquals(0, login("zhangsan", "123456", true));
        // The 200 ms pump lets the client handle the pushed state before the server stops; the
        // offline login then returns -3.
        host.server.pushUserState("zhangsan", EUserPushState.LicenseExpired);
        host.pump(200);
        host.server.stop();
        assertEquals(-3, login("zhangsan", "123456", false));
    }
}
