/*
 * Exercises the settings-related screens reached from the Mine tab, the About screen and the
 * account screen, under Robolectric. settings() chains login, the main screen, the Mine tab and
 * the settings button, and the overload that takes no argument does the login itself. Every test
 * logs in through TestApp first. The checks cover the shake switch as seen through
 * ChatNotifier.playAlert and the shadow Vibrator, clearing the image cache through a confirm
 * dialog, the update check dialog, the links on the About screen, the help list, and the help
 * cards and settings button on the Mine tab.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AnnetHelpActivity;
import com.elviro.annetconsultation.activity.ServiceProvisionActivity;
import com.elviro.annetconsultation.activity.SettingAccountActivity;
import com.elviro.annetconsultation.activity.SettingSystemActivity;
import com.elviro.annetconsultation.activity.FeedbackActivity;
import com.elviro.annetconsultation.activity.WebViewActivity;
import com.elviro.annetconsultation.activity.about.AboutActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.tencent.ChatNotifier;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /** Mine → the settings button: the system settings screen. */
    static SettingSystemActivity settings(MainActivity main) throws Exception {
        ProfileJobTest.mineTab(main);
        TestApp.tap(main.findViewById(R.id.my_info_setting));
        return TestApp.open(TestApp.nextStarted(main));
    }

    static SettingSystemActivity settings() throws Exception {
        // The activity returned by login has the main screen as its next started intent; that
        // screen is opened and handed to settings(main).
        return settings(TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD))));
    }

    @Test
    public void vibrationSwitchDecidesChatAlert() throws Exception {
        SettingSystemActivity settings = settings();
        // With the shake switch tapped once, playAlert must not vibrate; the second tap below
        // turns vibration back on, and the next alert must vibrate.
        TestApp.tap(settings.findViewById(R.id.iv_system_setting_voice_option));
        TestApp.tap(settings.findViewById(R.id.iv_system_setting_shock_option));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        ChatNotifier.playAlert();
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());

        TestApp.tap(settings.findViewById(R.id.iv_system_setting_shock_option));
        ChatNotifier.playAlert();
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());

        // Puts a file in the image store directory that must be gone after the clear row and its
        // confirm button. createNewFile returning true shows the file did not exist beforehand.
        File cached = new File(StorageDirs.getImageStoreDir(), "cached.png");
        assertTrue(cached.createNewFile());
        TestApp.tap(settings.findViewById(R.id.ll_system_setting_image_clear));
        // The latest dialog is the confirmation raised by the clear row; the file is removed only
        // after its confirm button is tapped.
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        assertFalse(cached.exists());
    }

    @Test
    public void checkUpdateSaysLatestVersion() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // The Mine tab card at position 3 opens the About screen, as the cast here requires.
        AboutActivity about = TestApp.open(ProfileJobTest.mineCard(main, 3));
        TestApp.tap(about.findViewById(R.id.ll_setting_about_check_update));
        // The update check answers asynchronously, so the test polls for an alert dialog before
        // reading its message, which must be the already-latest text.
        assertTrue(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前已经是最新版本", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        TestApp.tap(about.findViewById(R.id.ll_setting_about_service_provision));
        ServiceProvisionActivity terms = TestApp.open(TestApp.nextStarted(about));
        // The terms screen's header title must equal the service-item string resource.
        assertEquals(terms.getString(R.string.annet_service_item), ((TextView) terms.findViewById(R.id.tv_basehead_title)).getText().toString());

        TestApp.tap(about.findViewById(R.id.ll_setting_about_feedback));
        assertTrue(TestApp.open(TestApp.nextStarted(about)) instanceof FeedbackActivity);
    }

    @Test
    public void helpItemOpensItsPage() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // no control opens the account settings screen (README)
        SettingAccountActivity account = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        TestApp.tap(account.findViewById(R.id.rl_setting_help));
        AnnetHelpActivity help = TestApp.open(TestApp.nextStarted(account));
        ListView items = help.findViewById(R.id.lv_annet_help_list);
        // The help list fills asynchronously. Exactly two entries must be present before the
        // second one is tapped.
        assertTrue(TestApp.waitFor(() -> items.getAdapter().getCount() == 2, 10));
        TestApp.tapRow(items, 1);
        Intent page = TestApp.nextStarted(help);
        // Tapping item 1 must start WebViewActivity with TITLE and URL extras taken from that
        // entry.
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("如何发起会诊", page.getStringExtra("TITLE"));
        assertEquals("http://203.0.113.10:9876/guide/consultation.html", page.getStringExtra("URL"));
    }

    @Test
    public void mineTabOpensHelpPageAndSettings() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // Checks the home tab's hospital row container, and after the switch the Mine tab's
        // settings button, with ProfileJobTest.belowStatusBar.
        ProfileJobTest.belowStatusBar((View) main.findViewById(R.id.tv_hospital_name).getParent()); // the home tab's hospital row
        ProfileJobTest.mineTab(main);
        ProfileJobTest.belowStatusBar(main.findViewById(R.id.my_info_setting));
        // the home tab, left, shows its word in grey
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        int word = ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_home_item_name)).getCurrentTextColor();
        // Equal red, green and blue channels make a grey. For example, 0xFF999999 has 0x99 in each
        // channel, while any tinted color fails.
        assertTrue(Color.red(word) == Color.green(word) && Color.green(word) == Color.blue(word));
        RecyclerView help = main.findViewById(R.id.my_info_help_rv);
        // the help cards answer once the guide list has come from the server
        Intent[] next = new Intent[1];
        // Each poll taps the first help card again and reads the next started activity, so the
        // loop ends on the first tap that starts something once the guide list has loaded.
        assertTrue(TestApp.waitFor(() -> {
            TestApp.tap(TestApp.row(help, 0));
            return (next[0] = TestApp.nextStarted(main)) != null;
        }, 10));
        assertEquals(X5WebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://203.0.113.10:9876/guide/bind.html", next[0].getStringExtra("URL"));

        TestApp.tap(main.findViewById(R.id.my_info_setting));
        // The settings button must start the system settings screen; only the class name of the
        // started intent is checked.
        assertEquals(SettingSystemActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
    }
}
