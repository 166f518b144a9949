package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.activity.WelcomeGuideActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /** The splash screen checks the version, then opens the screen that follows; returns its class name. */
    private static String afterSplash() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestApp.waitFor(() -> welcome.isFinishing() && Shadows.shadowOf(welcome).peekNextStartedActivity() != null, 15);
        return TestApp.nextStarted(welcome).getComponent().getClassName();
    }

    @Test
    public void firstStartShowsGuideThenLogin() throws Exception {
        TestApp.start();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestApp.waitFor(welcome::isFinishing, 15);
        Activity guide = TestApp.open(TestApp.nextStarted(welcome));
        assertEquals(WelcomeGuideActivity.class, guide.getClass());
        guide.findViewById(R.id.btn_guide_bottom_login).performClick();
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void savedAccountLogsInAutomatically() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertEquals(MainActivity.class.getName(), afterSplash());
    }

    @Test
    public void changedPasswordLeadsToLoginScreen() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        CommonUtil.saveLoginInfo(TestApp.PHONE, "old-password", true);
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }
}
