package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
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
import com.elviro.annetconsultation.fragment.myinformation.MyInformationFragment;
import com.elviro.annetconsultation.tencent.ChatNotifier;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Test
    public void vibrationSwitchDecidesChatAlert() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        SettingSystemActivity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingSystemActivity.class));
        settings.findViewById(R.id.iv_system_setting_voice_option).performClick();
        settings.findViewById(R.id.iv_system_setting_shock_option).performClick();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        ChatNotifier.playAlert();
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());

        settings.findViewById(R.id.iv_system_setting_shock_option).performClick();
        ChatNotifier.playAlert();
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());

        File cached = new File(StorageDirs.getImageStoreDir(), "cached.png");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.ll_system_setting_image_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();
        assertFalse(cached.exists());
    }

    @Test
    public void checkUpdateSaysLatestVersion() throws Exception {
        TestApp.start();
        AboutActivity about = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        about.findViewById(R.id.ll_setting_about_check_update).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前已经是最新版本", Shadows.shadowOf(dialog).getMessage().toString());

        about.findViewById(R.id.ll_setting_about_service_provision).performClick();
        ServiceProvisionActivity terms = TestApp.open(TestApp.nextStarted(about));
        assertEquals(terms.getString(R.string.annet_service_item), ((TextView) terms.findViewById(R.id.tv_basehead_title)).getText().toString());

        about.findViewById(R.id.ll_setting_about_feedback).performClick();
        assertTrue(TestApp.open(TestApp.nextStarted(about)) instanceof FeedbackActivity);
    }

    @Test
    public void helpItemOpensItsPage() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        SettingAccountActivity account = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingAccountActivity.class));
        account.findViewById(R.id.rl_setting_help).performClick();
        AnnetHelpActivity help = TestApp.open(TestApp.nextStarted(account));
        ListView items = help.findViewById(R.id.lv_annet_help_list);
        assertTrue(TestApp.waitFor(() -> items.getAdapter().getCount() == 2, 10));
        items.performItemClick(null, 1, 1);
        Intent page = TestApp.nextStarted(help);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("如何发起会诊", page.getStringExtra("TITLE"));
        assertEquals("http://203.0.113.10:9876/guide/consultation.html", page.getStringExtra("URL"));
    }

    @Test
    public void mineTabOpensHelpPageAndSettings() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        Fragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyInformationFragment) mine = f;
        }
        View root = mine.getView();
        RecyclerView help = root.findViewById(R.id.my_info_help_rv);
        help.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        help.layout(0, 0, 1080, help.getMeasuredHeight());
        // the help cards answer once the guide list has come from the server
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> {
            help.findViewHolderForAdapterPosition(0).itemView.performClick();
            return (next[0] = TestApp.nextStarted(main)) != null;
        }, 10));
        assertEquals(X5WebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://203.0.113.10:9876/guide/bind.html", next[0].getStringExtra("URL"));

        root.findViewById(R.id.my_info_setting).performClick();
        assertEquals(SettingSystemActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
    }
}
