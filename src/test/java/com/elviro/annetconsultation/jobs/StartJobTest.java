/*
 * Tests start-up from the splash screen. A first run goes to the guide pages, a denied storage
 * permission holds the splash until it is granted, and a saved account goes to the main screen, or
 * to login when its saved password is wrong. TestApp.start prepares a first start and
 * TestApp.login saves an account. afterSplash builds the splash, waits until it has finished and
 * started something, and returns the class name of what it started.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /** The splash screen checks the version, then opens the screen that follows; returns its class name. */
    private static String afterSplash() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits for both finishing and a recorded next activity, so nextStarted below is not read
        // too early; the wait's result is not checked because the next line fails anyway if
        // nothing was started.
        TestApp.waitFor(() -> welcome.isFinishing() && Shadows.shadowOf(welcome).peekNextStartedActivity() != null, 15);
        return TestApp.nextStarted(welcome).getComponent().getClassName();
    }

    @Test
    public void firstStartShowsGuideThenLogin() throws Exception {
        TestApp.start();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestApp.waitFor(welcome::isFinishing, 15);
        assertFalse(CommonUtil.isUpdateTimeExpired()); // the version check was answered (no newer version)
        Activity guide = TestApp.open(TestApp.nextStarted(welcome));
        assertEquals(WelcomeGuideActivity.class, guide.getClass());
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        View enter = guide.findViewById(R.id.btn_guide_go_annet);
        assertEquals(View.INVISIBLE, enter.getVisibility());   // not on the first page
        int[] indicators = {R.id.iv_guide_indicator1, R.id.iv_guide_indicator2, R.id.iv_guide_indicator3, R.id.iv_guide_indicator4};
        for (int i = 0; i < indicators.length; i++) { // the first page's indicators show, the first one focused
            View indicator = guide.findViewById(indicators[i]);
            TestApp.seen(indicator, true);
            // The first indicator's background must come from the focus drawable, and the other
            // three from the normal drawable.
            assertEquals(i == 0 ? R.drawable.sharp_guide_focus_indicator : R.drawable.sharp_guide_normal_indicator,
                    Shadows.shadowOf(indicator.getBackground()).getCreatedFromResId());
        }
        // The bottom login button on the first page starts the login screen, and the guide stays
        // open for the swipes that follow.
        TestApp.tap(guide.findViewById(R.id.btn_guide_bottom_login));
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(guide).getComponent().getClassName());

        // swiping on: the enter button shows on the last page only, and opens the main screen
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            assertEquals(View.INVISIBLE, enter.getVisibility());
            // Each swipe presses 10 px from the right edge, moves left in 30 px steps and lifts 10
            // px from the left edge. On a 480 px pager the moves fall at 440, 410, and so on down
            // to 20.
            float y = pages.getHeight() / 2f;
            TestApp.touch(pages, MotionEvent.ACTION_DOWN, pages.getWidth() - 10, y);
            for (int x = pages.getWidth() - 40; x > 10; x -= 30) TestApp.touch(pages, MotionEvent.ACTION_MOVE, x, y);
            TestApp.touch(pages, MotionEvent.ACTION_UP, 10, y);
            // A fixed pause lets the page settle; the current item must then equal the loop
            // counter, one page per swipe.
            TestApp.waitFor(() -> false, 1);
            assertEquals(page, pages.getCurrentItem());
        }
        // Becomes visible only once the loop has reached the last page.
        assertEquals(View.VISIBLE, enter.getVisibility());
        TestApp.tap(enter);
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void splashGoesOnOnceStorageIsGranted() throws Exception {
        TestApp.start();
        // Both storage permissions are denied before the splash is built, so its first request
        // must ask for exactly these two, in this order.
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        // waitFor returning false over this span shows the splash holds while the permission is
        // missing.
        assertFalse(TestApp.waitFor(welcome::isFinishing, 2));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Grants in the shadow first, then delivers the result with the same request code, as the
        // system does after the permission dialog.
        welcome.onRequestPermissionsResult(asked.requestCode, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(TestApp.waitFor(welcome::isFinishing, 15));
    }

    @Test
    public void savedAccountLogsInAutomatically() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertEquals(MainActivity.class.getName(), afterSplash());
    }

    @Test
    public void changedPasswordLeadsToLoginScreen() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // Keeps the phone number but saves a password different from TestApp.PASSWORD, so the
        // automatic login fails and the splash goes to login.
        CommonUtil.saveLoginInfo(TestApp.PHONE, "old-password", true);
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }
}
