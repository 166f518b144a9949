package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Test
    public void rightPasswordOpensMainScreen() throws Exception {
        LoginActivity login = TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        Intent next = TestApp.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity login = TestApp.login(TestApp.PHONE, "wrong-password");
        assertNull(TestApp.nextStarted(login));
    }
}
