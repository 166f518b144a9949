/*
 * Covers three password flows against the backend stub: resetting a forgotten login password with
 * an SMS code, changing the login password only with the correct old one, and setting then
 * changing a pay password. Users are registered with distinct phone numbers so the tests do not
 * share accounts. SMS codes are read from the stub after the app requests them. Success is judged
 * by whether the screen finishes and by whether a fresh login opens the main screen.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AccountSummaryActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
    /**
     * One password is shared by the reset and the login change. The later login checks must use
     * the same constant.
     */
    private static final String NEW_PASSWORD = "Changed@2025";

    private static void type(Activity screen, int id, String text) {
        TestApp.type(screen.findViewById(id), text);
    }

    /**
     * A login only counts as working when it starts MainActivity. No started screen, or any other
     * screen, gives false.
     */
    private static boolean loginOpensMain(String phone, String password) throws Exception {
        Intent next = TestApp.nextStarted(TestApp.login(phone, password));
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Registers a new user and opens Mine → 账号安全. */
    private static Activity security(String phone) throws Exception {
        // The register screen starts the main screen, which is opened to reach the second card
        // under Mine.
        MainActivity main = TestApp.open(TestApp.nextStarted(RegisterJobTest.register(phone, null)));
        return TestApp.open(ProfileJobTest.mineCard(main, 1));
    }

    /** From the login screen's 忘记密码: sets NEW_PASSWORD with the SMS code sent; returns that screen. */
    private static Activity resetPassword(String phone) throws Exception {
        // The code is read before the request so that a change can prove a new code was sent.
        String registerCode = BackendStub.smsCode(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.tap(login.findViewById(R.id.tv_login_forget_password));
        Activity screen = TestApp.open(TestApp.nextStarted(login));
        type(screen, R.id.et_forget_password_phone, phone);
        TestApp.tap(screen.findViewById(R.id.btn_forget_password_identifying));
        // The condition only becomes true after the stub's code for this phone differs from the
        // one stored before the request.
        assertTrue(TestApp.waitFor(() -> !registerCode.equals(BackendStub.smsCode(phone)), 10));
        type(screen, R.id.et_forget_password_identify_code, BackendStub.smsCode(phone));
        type(screen, R.id.et_forget_password_new_password, NEW_PASSWORD);
        type(screen, R.id.et_forget_password_confirm_password, NEW_PASSWORD);
        TestApp.tap(screen.findViewById(R.id.btn_forget_password_instant_modify));
        // The result of this wait is not checked here; each caller asserts what the finished
        // screen did.
        TestApp.waitFor(screen::isFinishing, 10);
        return screen;
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String phone = "13900000031";
        // The intent started by registration is taken off the queue, so nextStarted on the reset
        // screen later sees only its own.
        TestApp.nextStarted(RegisterJobTest.register(phone, null));
        Activity screen = resetPassword(phone);
        // A successful reset leads straight into the main screen.
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(screen).getComponent().getClassName());
        assertTrue(loginOpensMain(phone, NEW_PASSWORD));
        // Once reset, the password used at registration must be refused.
        assertFalse(loginOpensMain(phone, RegisterJobTest.PASSWORD));
    }

    /** Opens the real-name certification from the account summary screen (no control opens that screen). */
    private static Activity certification() throws Exception {
        AccountSummaryActivity account = Robolectric.buildActivity(AccountSummaryActivity.class).setup().get();
        TestApp.tap(account.findViewById(R.id.btn_summary_to_certification));
        return TestApp.open(TestApp.nextStarted(account));
    }

    @Test
    public void forgottenPasswordKeepsTheCertification() throws Exception {
        String phone = "13900000034";
        TestApp.nextStarted(RegisterJobTest.register(phone, null));
        assertTrue(loginOpensMain(phone, RegisterJobTest.PASSWORD));
        // The certification screen is opened directly from the account summary and gets the ID
        // number typed below.
        Activity certification = certification();
        type(certification, R.id.et_account_idcard, "110101198001010022");
        TestApp.tap(certification.findViewById(R.id.btn_certification_submit));
        // The condition is never true, so this only waits out the full period and gives the submit
        // time to finish.
        TestApp.waitFor(() -> false, 2);
        assertTrue(resetPassword(phone).isFinishing());
        // A fresh certification screen still shows the ID number after the reset.
        assertEquals("110101198001010022", ((EditText) certification().findViewById(R.id.et_account_idcard)).getText().toString());
    }

    @Test
    public void loginPasswordIsChangedOnlyWithTheOldOne() throws Exception {
        String phone = "13900000032";
        Activity security = security(phone);
        TestApp.tap(security.findViewById(R.id.ll_account_security_modify_password));
        Activity screen = TestApp.open(TestApp.nextStarted(security));
        type(screen, R.id.et_account_new_password, NEW_PASSWORD);
        type(screen, R.id.et_account_confirm_password, NEW_PASSWORD);
        // With all three fields filled, the wrong old password still enables the button, so only
        // the server's answer can keep the screen open.
        type(screen, R.id.et_account_old_password, "Not@theold1");           // the old one typed last
        assertTrue(screen.findViewById(R.id.btn_account_modify_password).isEnabled());
        TestApp.tap(screen.findViewById(R.id.btn_account_modify_password));
        // A wrong old password must leave the screen open for the whole wait.
        assertFalse(TestApp.waitFor(screen::isFinishing, 3));
        // The correct old password replaces the wrong one, and the same new password is submitted
        // again.
        type(screen, R.id.et_account_old_password, RegisterJobTest.PASSWORD);
        TestApp.tap(screen.findViewById(R.id.btn_account_modify_password));
        assertTrue(TestApp.waitFor(screen::isFinishing, 10));
        assertTrue(loginOpensMain(phone, NEW_PASSWORD));
    }

    /** Taps account security's pay password row; the screen it opens. */
    private static Intent payPasswordScreen(Activity security) throws Exception {
        TestApp.tap(security.findViewById(R.id.ll_account_security_modify_pay_password));
        // The wait lets the asynchronously started screen appear in the queue before nextStarted
        // consumes it.
        TestApp.waitFor(() -> Shadows.shadowOf(security).peekNextStartedActivity() != null, 10);
        return TestApp.nextStarted(security);
    }

    @Test
    public void payPasswordIsSetThenChangedWithSmsCode() throws Exception {
        String phone = "13900000033";
        Activity security = security(phone);
        Intent first = payPasswordScreen(security);
        // The default given is true, so this passes only if the extra is present and false: the
        // first visit sets the password.
        assertFalse(first.getBooleanExtra("isModifyMode", true));
        Activity set = TestApp.open(first);
        type(set, R.id.et_account_new_password, "123456");
        type(set, R.id.et_account_confirm_password, "123456");
        TestApp.tap(set.findViewById(R.id.btn_account_modify_password));
        assertTrue(TestApp.waitFor(set::isFinishing, 10));

        Intent second = payPasswordScreen(security);
        // Here the default is false, so the extra must be present and true: the pay password now
        // exists and the screen opens in modify mode.
        assertTrue(second.getBooleanExtra("isModifyMode", false));
        Activity modify = TestApp.open(second);
        // In modify mode the registered phone is already filled in for the code request.
        assertEquals(phone, ((EditText) modify.findViewById(R.id.et_account_identify_phone)).getText().toString());
        type(modify, R.id.et_account_new_password, "654321");
        type(modify, R.id.et_account_confirm_password, "654321");
        type(modify, R.id.et_account_security_identify_code, "000000");
        TestApp.tap(modify.findViewById(R.id.btn_account_modify_password));
        // A code that was never sent must not let the change through.
        assertFalse(TestApp.waitFor(modify::isFinishing, 2));
        TestApp.tap(modify.findViewById(R.id.btn_account_security_identifying));
        // the code came when the button counts down
        assertTrue(TestApp.waitFor(() -> !modify.findViewById(R.id.btn_account_security_identifying).isClickable(), 10));
        // The code the stub produced for this phone is the one that must be accepted.
        type(modify, R.id.et_account_security_identify_code, BackendStub.smsCode(phone));
        TestApp.tap(modify.findViewById(R.id.btn_account_modify_password));
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));
    }
}
