/*
 * Covers signing in and out: a right and a wrong password, a VPN connection for a stored hospital,
 * logout, being forced offline by a second sign-in, and the WeChat confirmation screen's results.
 * The tests read shared state from the "user_info" preferences (keys login_state and password) and
 * the user id in SessionCache. TestApp.login returns the login activity, and the screen it starts
 * is read with TestApp.nextStarted. An empty string under password means the password was
 * overwritten, not removed.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.OffLineActivity;
import com.elviro.annetconsultation.activity.confirmwechatlogin.ConfirmWeChatLoginActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultationszxyyl.R;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.IConstants;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private static SharedPreferences userInfo() {
        // Mode 0 is Context.MODE_PRIVATE. This is the same file that the gesture-lock tests read
        // login_state from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
    }

    @Test
    public void rightPasswordOpensMainScreen() throws Exception {
        LoginActivity login = TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        Intent next = TestApp.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 10001 is the user id of the TestApp.PHONE account.
        assertEquals("10001", SessionCache.getUserId());
        // With a default of false, the check only passes if login stored true.
        assertTrue(userInfo().getBoolean("login_state", false));
    }

    @Test
    public void hospitalWithVpnConnectsOnLogin() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        List<NewHospitalBean> hospitals = new ArrayList<>();
        // This loads the bound hospital accounts of the user who just logged in.
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // The result is cast unchecked to a list of NewHospitalBean.
                hospitals.addAll((List<NewHospitalBean>) data);
            }

            @Override
            public void onMessage(String message) {
            }
        });
        // The wait's result is not asserted. If no account arrived, hospitals.get(0) below throws
        // instead.
        TestApp.waitFor(() -> !hospitals.isEmpty(), 10);
        // The first bound hospital is stored in the local hospital table, so the second login
        // finds a stored hospital to connect to.
        DaoManager.getInstance().getHospitalDao().save(hospitals.get(0));
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // The test polls the VPN status for up to 15 until it reports VPNONLINE.
        assertTrue(TestApp.waitFor(() -> GarsadexAuthManager.getInstance().queryStatus() == IConstants.VPNStatus.VPNONLINE, 15));
        VpnLoginManager.getInstance().logout();
        // After logout, the test waits until the status has left VPNONLINE.
        assertTrue(TestApp.waitFor(() -> GarsadexAuthManager.getInstance().queryStatus() != IConstants.VPNStatus.VPNONLINE, 15));
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity login = TestApp.login(TestApp.PHONE, "wrong-password");
        // A null intent means the login screen started nothing.
        assertNull(TestApp.nextStarted(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutForgetsPasswordAndOpensLogin() throws Exception {
        Activity settings = SettingsJobTest.settings();
        TestApp.tap(settings.findViewById(R.id.btn_account_logout));
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(settings).getComponent().getClassName());
        // The defaults (true and null) are the opposite of what is expected, so the asserts only
        // pass if logout stored false and an empty password.
        assertFalse(userInfo().getBoolean("login_state", true));
        assertEquals("", userInfo().getString("password", null));
    }

    @Test
    public void forcedOfflineUserLogsInAgain() throws Exception {
        LoginActivity first = TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // The IM login must have finished, otherwise the second sign-in below has no session to
        // displace.
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        while (TestApp.nextStarted(first) != null) ;
        // the same account signs in on another client: this one is sent to the offline screen
        TIMUser same = new TIMUser();
        // The same identifier 10001 as the logged-in user, so the new sign-in collides with the
        // first session.
        same.setIdentifier("10001");
        // Both callbacks are empty. The test only watches what the first client's login screen
        // starts next.
        new TIMManager().login(0, same, "", new TIMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // Peeking waits for the start without taking the intent off the queue, and nextStarted
        // takes it on the next line.
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(first).peekNextStartedActivity() != null, 5));
        Activity offline = TestApp.open(TestApp.nextStarted(first));
        assertTrue(offline instanceof OffLineActivity);
        TestApp.tap(offline.findViewById(R.id.relogin_bt));
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(offline).getComponent().getClassName());
        // Relogin overwrites the stored password with an empty string.
        assertEquals("", userInfo().getString("password", null));
        LoginActivity login = TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
    }

    /** No control opens the WeChat login confirmation (README). */
    @Test
    public void weChatLoginConfirmAnswersContinueOnly() throws Exception {
        // The confirmation screen is built directly, with no intent.
        Activity confirm = Robolectric.buildActivity(ConfirmWeChatLoginActivity.class).setup().get();
        TestApp.tap(confirm.findViewById(R.id.btn_wechat_go_on));
        assertTrue(confirm.isFinishing());
        // Continue finishes the screen with the literal result code 1002.
        assertEquals(1002, Shadows.shadowOf(confirm).getResultCode());
        Activity cancel = Robolectric.buildActivity(ConfirmWeChatLoginActivity.class).setup().get();
        TestApp.tap(cancel.findViewById(R.id.btn_wechat_cancel));
        assertTrue(cancel.isFinishing());
        // Cancel finishes the screen with RESULT_CANCELED instead.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(cancel).getResultCode());
    }
}
