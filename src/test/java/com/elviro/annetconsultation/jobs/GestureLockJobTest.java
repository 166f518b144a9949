package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.creategesturepassword.CreateGesturePasswordActivity;
import com.elviro.annetconsultation.activity.gesturelocksetting.GestureLockSettingActivity;
import com.elviro.annetconsultation.activity.gesturepassword.GesturePasswordActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.settinggesturepassword.SettingGesturePasswordActivity;
import com.elviro.annetconsultation.ui.GestureLockManager;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureLockJobTest {
    /** Draws a pattern through the cells (0..8, row by row) of the screen's lock view, as a finger does. */
    private static void draw(Activity screen, int... cells) throws Exception {
        ViewGroup lock = screen.findViewById(R.id.glvg_password);
        View first = lock.findViewById(cells[0]);
        TestApp.touch(lock, MotionEvent.ACTION_DOWN, first.getLeft() + 1, first.getTop() + 1);
        for (int cell : cells) {
            View v = lock.findViewById(cell);
            TestApp.touch(lock, MotionEvent.ACTION_MOVE, (v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f);
        }
        TestApp.touch(lock, MotionEvent.ACTION_UP, 0, 0);
        TestApp.waitFor(() -> false, 1);
    }

    private static GestureLockManager lock() {
        return GestureLockManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gestureIsCreatedVerifiedChangedAndDisabled() throws Exception {
        // a new user has no gesture yet: Mine → settings → 手势密码
        MainActivity main = TestApp.open(TestApp.nextStarted(RegisterJobTest.register("13900000041", null)));
        Activity settings = SettingsJobTest.settings(main);
        TestApp.tap(settings.findViewById(R.id.ll_system_setting_gesture_lock));
        ActivityController<GestureLockSettingActivity> setting = Robolectric.buildActivity(GestureLockSettingActivity.class, TestApp.nextStarted(settings)).setup();
        TestApp.tap(setting.get().findViewById(R.id.ll_gesture_lock_use));
        Activity create = TestApp.open(TestApp.nextStarted(setting.get()));
        draw(create, 0, 1, 2, 5);
        draw(create, 0, 1, 2, 5);
        assertTrue(TestApp.waitFor(create::isFinishing, 10));
        assertEquals("0125", lock().getPassword());
        assertTrue(lock().isGestureEnabled());

        // verify on return: the main screen asks for the gesture; a wrong one keeps the lock, the right one opens it
        Activity verify = TestApp.open(TestApp.nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals(GesturePasswordActivity.class, verify.getClass());
        draw(verify, 0, 1, 2, 4);
        assertFalse(verify.isFinishing());
        draw(verify, 0, 1, 2, 5);
        assertTrue(verify.isFinishing());

        // change: the old pattern first, then the new one twice
        setting.pause().resume();
        TestApp.tap(setting.get().findViewById(R.id.ll_gesture_lock_reset));
        Activity old = TestApp.open(TestApp.nextStarted(setting.get()));
        draw(old, 0, 1, 2, 5);
        Activity again = TestApp.open(TestApp.nextStarted(old));
        assertEquals(CreateGesturePasswordActivity.class, again.getClass());
        draw(again, 6, 4, 2, 5, 8);
        draw(again, 6, 4, 2, 5, 8);
        assertTrue(TestApp.waitFor(again::isFinishing, 10));
        assertEquals("64258", lock().getPassword());

        setting.pause().resume();
        TestApp.tap(setting.get().findViewById(R.id.ll_gesture_lock_use));
        assertFalse(lock().isGestureEnabled());
        assertEquals(View.INVISIBLE, setting.get().findViewById(R.id.ll_gesture_lock_reset).getVisibility());
    }

    /** Registers this phone with a gesture lock set, sends the app to the background and returns the gesture screen that the main screen asks for on return. */
    private static Activity lockedOnReturn(String phone) throws Exception {
        TestApp.nextStarted(RegisterJobTest.register(phone, null));
        lock().setGesture("0125");
        lock().setLockType(2);
        lock().save();
        lock().markBackground();
        return TestApp.open(TestApp.nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void fiveWrongGesturesLogOut() throws Exception {
        Activity verify = lockedOnReturn("13900000042");
        for (int i = 0; i < 5; i++) draw(verify, 8, 7, 6, 3);
        Intent next = TestApp.nextStarted(verify);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getBoolean("login_state", true));
    }

    @Test
    public void leavingTheCreateGestureScreenKeepsTheLock() throws Exception {
        TestApp.nextStarted(RegisterJobTest.register("13900000043", null));
        lock().setGesture("0125");
        lock().setLockType(2);
        lock().save();
        // nothing in the app opens this screen: opened directly and left with its back arrow, nothing created
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingGesturePasswordActivity.class));
        TestApp.tap(screen.findViewById(R.id.btn_back));
        assertTrue(screen.isFinishing());
        assertEquals("0125", lock().getPassword());
        // the main screen still asks for the gesture on return
        lock().markBackground();
        Activity verify = TestApp.open(TestApp.nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals(GesturePasswordActivity.class, verify.getClass());
    }

    /** A wrong gesture on the lock screen is drawn as a red line through its cells. */
    @Test
    public void wrongGestureIsDrawnRed() throws Exception {
        Activity verify = lockedOnReturn("13900000044");
        draw(verify, 8, 7, 6, 3);
        // the screen as drawn: the line between cells 7 and 8 shows in the error red
        ViewGroup lock = verify.findViewById(R.id.glvg_password);
        View screen = (View) lock.getParent(), seven = lock.findViewById(7), eight = lock.findViewById(8);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        assertEquals(0xfffa4f35, shot.getPixel(lock.getLeft() + (seven.getRight() + eight.getLeft()) / 2,
                lock.getTop() + (seven.getTop() + seven.getBottom()) / 2));
    }
}
