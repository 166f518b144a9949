/*
 * Registers a new account from the login screen's register link. The register helper fills in the
 * phone, asks the backend stub for an SMS code, enters the given code (or the stub's code when it
 * is null) with a fixed password, and submits. It returns the register screen whether or not it
 * finished. The tests then check that the right code opens the main screen and that the same phone
 * and password log in to the same user id. They also check that a wrong code leaves the screen
 * open and creates no account that can log in.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    static final String PASSWORD = "Reg@2024new";

    /** From the login screen's 注册: fills in the phone, asks for the SMS code and registers with the code given (null: the one sent). */
    static Activity register(String phone, String code) throws Exception {
        TestApp.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.tap(login.findViewById(R.id.tv_login_register));
        Activity screen = TestApp.open(TestApp.nextStarted(login));
        TestApp.type(screen.findViewById(R.id.et_register_phone), phone);
        TestApp.tap(screen.findViewById(R.id.tv_register_identifying));
        // The test waits until the stub has stored a code for this phone, so that reading it for a
        // null code does not give null.
        TestApp.waitFor(() -> BackendStub.smsCode(phone) != null, 10);
        TestApp.type(screen.findViewById(R.id.et_register_identify_code), code != null ? code : BackendStub.smsCode(phone));
        TestApp.type(screen.findViewById(R.id.et_register_password), PASSWORD);
        TestApp.type(screen.findViewById(R.id.et_register_confirm_password), PASSWORD);
        TestApp.tap(screen.findViewById(R.id.btn_register_instant_register));
        // The wait's result is ignored. A screen that did not finish is still returned, and
        // callers test isFinishing themselves.
        TestApp.waitFor(() -> screen.isFinishing(), 5);
        return screen;
    }

    @Test
    public void newAccountWithSmsCodeOpensMainAndLogsIn() throws Exception {
        Activity screen = register("13900000021", null);
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(screen).getComponent().getClassName());
        // The user id is taken from the session that registering opened, so it can be compared
        // after a fresh login.
        String userId = SessionCache.getUserId();
        // Logging in with the new phone and password must start the main screen and yield the same
        // user id.
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(TestApp.login("13900000021", PASSWORD)).getComponent().getClassName());
        assertEquals(userId, SessionCache.getUserId());
    }

    @Test
    public void wrongSmsCodeRegistersNothing() throws Exception {
        // The code is one the stub did not send, so the register request must be refused.
        Activity screen = register("13900000022", "000000x");
        assertFalse(screen.isFinishing());
        assertNull(TestApp.nextStarted(screen));
        // No account was made, so logging in with this phone and password starts nothing.
        assertNull(TestApp.nextStarted(TestApp.login("13900000022", PASSWORD)));
    }
}
