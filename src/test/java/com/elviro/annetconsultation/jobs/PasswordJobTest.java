package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AccountModifyPayPasswordActivity;
import com.elviro.annetconsultation.activity.AccountSecurityActivity;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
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
    private static final String NEW_PASSWORD = "Changed@2025";

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean loginOpensMain(String phone, String password) throws Exception {
        Intent next = TestApp.nextStarted(TestApp.login(phone, password));
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String phone = "13900000031";
        TestApp.nextStarted(RegisterJobTest.register(phone, null));
        String registerCode = BackendStub.smsCode(phone);
        Activity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.et_forget_password_phone, phone);
        screen.findViewById(R.id.btn_forget_password_identifying).performClick();
        assertTrue(TestApp.waitFor(() -> !registerCode.equals(BackendStub.smsCode(phone)), 10));
        type(screen, R.id.et_forget_password_identify_code, BackendStub.smsCode(phone));
        type(screen, R.id.et_forget_password_new_password, NEW_PASSWORD);
        type(screen, R.id.et_forget_password_confirm_password, NEW_PASSWORD);
        screen.findViewById(R.id.btn_forget_password_instant_modify).performClick();
        TestApp.waitFor(screen::isFinishing, 10);
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(screen).getComponent().getClassName());
        assertTrue(loginOpensMain(phone, NEW_PASSWORD));
        assertFalse(loginOpensMain(phone, RegisterJobTest.PASSWORD));
    }

    @Test
    public void loginPasswordIsChangedOnlyWithTheOldOne() throws Exception {
        String phone = "13900000032";
        TestApp.nextStarted(RegisterJobTest.register(phone, null));
        Activity wrong = Robolectric.buildActivity(AccountModifyPasswordActivity.class).setup().get();
        type(wrong, R.id.et_account_old_password, "Not@theold1");
        type(wrong, R.id.et_account_new_password, NEW_PASSWORD);
        type(wrong, R.id.et_account_confirm_password, NEW_PASSWORD);
        wrong.findViewById(R.id.btn_account_modify_password).performClick();
        assertFalse(TestApp.waitFor(wrong::isFinishing, 3));
        Activity screen = Robolectric.buildActivity(AccountModifyPasswordActivity.class).setup().get();
        type(screen, R.id.et_account_old_password, RegisterJobTest.PASSWORD);
        type(screen, R.id.et_account_new_password, NEW_PASSWORD);
        type(screen, R.id.et_account_confirm_password, NEW_PASSWORD);
        screen.findViewById(R.id.btn_account_modify_password).performClick();
        assertTrue(TestApp.waitFor(screen::isFinishing, 10));
        assertTrue(loginOpensMain(phone, NEW_PASSWORD));
    }

    /** Opens the pay password screen from account security as the user does; the screen it would open. */
    private static Intent payPasswordScreen() throws Exception {
        Activity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        security.findViewById(R.id.ll_account_security_modify_pay_password).performClick();
        TestApp.waitFor(() -> Shadows.shadowOf(security).peekNextStartedActivity() != null, 10);
        return TestApp.nextStarted(security);
    }

    @Test
    public void payPasswordIsSetThenChangedWithSmsCode() throws Exception {
        String phone = "13900000033";
        TestApp.nextStarted(RegisterJobTest.register(phone, null));
        Intent first = payPasswordScreen();
        assertFalse(first.getBooleanExtra("isModifyMode", true));
        Activity set = TestApp.open(first);
        type(set, R.id.et_account_new_password, "123456");
        type(set, R.id.et_account_confirm_password, "123456");
        set.findViewById(R.id.btn_account_modify_password).performClick();
        assertTrue(TestApp.waitFor(set::isFinishing, 10));

        Intent second = payPasswordScreen();
        assertTrue(second.getBooleanExtra("isModifyMode", false));
        Activity modify = TestApp.open(second);
        assertEquals(phone, ((EditText) modify.findViewById(R.id.et_account_identify_phone)).getText().toString());
        type(modify, R.id.et_account_new_password, "654321");
        type(modify, R.id.et_account_confirm_password, "654321");
        type(modify, R.id.et_account_security_identify_code, "000000");
        modify.findViewById(R.id.btn_account_modify_password).performClick();
        assertFalse(TestApp.waitFor(modify::isFinishing, 2));
        modify.findViewById(R.id.btn_account_security_identifying).performClick();
        // the code came when the button counts down
        assertTrue(TestApp.waitFor(() -> !modify.findViewById(R.id.btn_account_security_identifying).isClickable(), 10));
        type(modify, R.id.et_account_security_identify_code, BackendStub.smsCode(phone));
        modify.findViewById(R.id.btn_account_modify_password).performClick();
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));
    }
}
