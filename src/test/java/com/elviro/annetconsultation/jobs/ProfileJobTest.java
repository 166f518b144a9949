/*
 * Drives the profile screens as a logged-in user through the TestApp helpers, then checks the
 * outcome in the views and in the local cache. Each screen a tap starts is taken with nextStarted
 * and built by hand. Results from picker screens are handed back with receiveResult. The first
 * test edits the name, title, department, avatar and ID-card certification, logs in again, and
 * reads the cached user record and certification to confirm every edit. The second test asks for
 * an SMS code on the instant-identify screen and submits a wrong code, then the code BackendStub
 * holds. The static helpers are package-visible and reach the main screen's tabs and Mine cards.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AccountInstantIdentifyActivity;
import com.elviro.annetconsultation.activity.CertificationNameActivity;
import com.elviro.annetconsultation.activity.ProfessionActivity;
import com.elviro.annetconsultation.activity.SelectDeptActivity;
import com.elviro.annetconsultation.activity.SettingAccountActivity;
import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.ProfessionBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendStub;

/** Works as the second seeded doctor, so the first one keeps the profile other tests use. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    private static final String PHONE = "13800000002";
    private static final String PASSWORD = "Nurse@2024";

    /** Opens the main screen's tab at a position (2 Found, 3 Mine) as a user does. */
    static void tab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // The custom view's parent is the tab's own view, which takes the click that selects the
        // tab. getTabAt returns null for a position past the last tab, so a bad position fails
        // with a NullPointerException.
        TestApp.tap((View) tabs.getTabAt(position).getCustomView().getParent());
    }

    /** Opens the main screen's Mine tab; returns its 个人资料 row. */
    static View mineTab(MainActivity main) {
        tab(main, 3);
        // The lookup is made on the whole main screen, so it only finds the row once the Mine tab
        // (position 3) has been shown.
        return main.findViewById(R.id.ll_my_info);
    }

    /** Fails unless the view is shown below the status bar, as the Messages and Found heads are. */
    static void belowStatusBar(View view) {
        TestApp.seen(view, true);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The height is looked up by the system dimen name. The assertion also needs bar > 0, so a
        // zero-height bar cannot make any y pass. For example, with bar 24, a view at y 24 passes
        // and one at y 0 fails.
        int bar = view.getResources().getDimensionPixelSize(view.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue("y " + at[1] + " under the status bar " + bar, bar > 0 && at[1] >= bar);
    }

    /** Taps the Mine tab's card at a position (0 bound hospitals, 1 account security, 3 about); returns what it opens. */
    static Intent mineCard(MainActivity main, int position) {
        mineTab(main);
        // The row at the position comes from TestApp.row. The Intent returned is whatever activity
        // the tap started, and it is null if the card started nothing.
        TestApp.tap(TestApp.row((RecyclerView) main.findViewById(R.id.my_info_personage_rv), position));
        return TestApp.nextStarted(main);
    }

    @Test
    public void editedProfileIsShownAndKeptOnServer() throws Exception {
        // Login hands back the login screen, whose next started Intent is the main screen. That
        // screen is built from the Intent with TestApp.open.
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(PHONE, PASSWORD)));
        View profile = mineTab(main);
        // canScrollVertically(1) is false when the list cannot scroll further down, so every row
        // of the card fits on screen.
        for (int cards : new int[] {R.id.my_info_personage_rv, R.id.my_info_help_rv}) // each card stands in full, none cut off in its list
            assertFalse(((RecyclerView) main.findViewById(cards)).canScrollVertically(1));
        TestApp.tap(profile);
        AccountDetailActivity detail = TestApp.open(TestApp.nextStarted(main));
        TextView name = detail.findViewById(R.id.tv_account_name);
        assertEquals("李华", name.getText().toString());
        // The same two Rects are reused for the name check and the avatar check. Each one is
        // overwritten by getGlobalVisibleRect before it is compared.
        Rect value = new Rect(), row = new Rect();
        TestApp.seen(name, true);
        name.getGlobalVisibleRect(value);
        detail.findViewById(R.id.rl_account_detail_name).getGlobalVisibleRect(row);
        // contains holds only when the value's visible rectangle lies wholly inside the row's
        // rectangle.
        assertTrue("the name stands outside its label's row", row.contains(value));
        ImageView face = detail.findViewById(R.id.iv_account_face); // no picture yet: the placeholder, in the 头像 row
        TestApp.seen(face, true);
        assertNotNull(face.getDrawable());
        face.getGlobalVisibleRect(value);
        detail.findViewById(R.id.rl_account_detail_face).getGlobalVisibleRect(row);
        assertTrue("the avatar stands outside the 头像 row", row.contains(value));

        TestApp.tap(detail.findViewById(R.id.rl_account_detail_name));
        // The name row opens a dialog rather than a screen, so the typed name is taken from the
        // latest dialog. The name is applied when the dialog is confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestApp.type(dialog.findViewById(R.id.et_dialog_content), "李华医生");
        TestApp.tap(dialog.findViewById(R.id.bt_dialog_condirm));
        assertEquals("李华医生", name.getText().toString());

        TestApp.tap(detail.findViewById(R.id.rl_account_detail_profession));
        Intent toProfession = TestApp.nextStarted(detail);
        ProfessionActivity profession = TestApp.open(toProfession);
        ListView titles = profession.findViewById(R.id.lv_select_profession);
        // The title is read from the adapter before the tap, so the later checks compare against
        // whatever row 1 holds rather than a fixed string.
        String title = ((ProfessionBean) titles.getAdapter().getItem(1)).getProfession();
        TestApp.tapRow(titles, 1);
        // Robolectric does not deliver activity results by itself. The result is fed into the
        // detail screen's onActivityResult together with the Intent that started the picker, so
        // that its request code matches.
        Shadows.shadowOf(detail).receiveResult(toProfession, Shadows.shadowOf(profession).getResultCode(), Shadows.shadowOf(profession).getResultIntent());
        assertEquals(title, ((TextView) detail.findViewById(R.id.tv_account_profession)).getText().toString());

        TestApp.tap(detail.findViewById(R.id.rl_account_detail_department));
        Intent toDept = TestApp.nextStarted(detail);
        SelectDeptActivity dept = TestApp.open(toDept);
        TestApp.tapRow(dept.findViewById(R.id.lv_select_section), 1);
        // After the section at row 1 is tapped, its mark must be shown before a department is
        // picked from the second list.
        TestApp.seen(ChatJobTest.shownRow(dept.findViewById(R.id.lv_select_section), 1).findViewById(R.id.iv_select_section_name_general_right), true); // its mark
        TestApp.tapRow(dept.findViewById(R.id.lv_select_dept), 0);
        Shadows.shadowOf(detail).receiveResult(toDept, Shadows.shadowOf(dept).getResultCode(), Shadows.shadowOf(dept).getResultIntent());
        // This is the department at row 0 of the second list under section 1, as the detail row
        // shows it after the result arrives.
        assertEquals("普外科", ((TextView) detail.findViewById(R.id.tv_account_department)).getText().toString());

        // the picker and the cropper are the device's: they answer with a picture
        TestApp.tap(detail.findViewById(R.id.rl_account_detail_face));
        // The face row starts a picker for a result. Answering it with a content Uri makes the
        // screen start a crop for a result next, which is read on the following line.
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        // The crop answers with an empty Intent, so a 160 by 160 JPEG is written into the avatar
        // directory under this name before the crop result is delivered.
        try (FileOutputStream out = new FileOutputStream(new File(StorageDirs.getAvatarDir(), "temp.jpg"))) {
            Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // real-name certification is reached from the account settings screen (no control opens that screen)
        SettingAccountActivity account = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        TestApp.tap(account.findViewById(R.id.iv_name_certification));
        CertificationNameActivity certification = TestApp.open(TestApp.nextStarted(account));
        TestApp.type(certification.findViewById(R.id.et_account_idcard), "110101198001010022");
        TestApp.tap(certification.findViewById(R.id.btn_certification_submit));
        // The condition is never true, so this call only lets about 2 units of time run while the
        // certification is submitted. Its result is ignored.
        TestApp.waitFor(() -> false, 2);

        // Logging in again refills the session and the cache. The checks below read the local DAOs
        // by the user id of this new session.
        TestApp.login(PHONE, PASSWORD);
        String userId = SessionCache.getUserId();
        UserBaseInfoBean saved = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(userId);
        assertEquals("李华医生", saved.getName());
        assertEquals(title, saved.getRole());
        assertEquals("普外科", saved.getDepartmentName());
        // The avatar URL must lie under this user's headimage folder. Only the prefix is checked,
        // because the file name after it is not fixed by the test.
        assertTrue(saved.getHeadIconUrl().startsWith("headimage/" + userId + "/"));
        assertEquals("110101198001010022", CacheDaoManager.getInstance().getSettingsDao().queryUserCertification(userId).getIdCardNo());
    }

    @Test
    public void instantIdentifyNeedsTheSmsCode() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(PHONE, PASSWORD)));
        // Card 1 of the Mine tab is account security. That screen's button opens instant identify.
        Activity security = TestApp.open(mineCard(main, 1));
        TestApp.tap(security.findViewById(R.id.btn_account_instant_identifying));
        AccountInstantIdentifyActivity identify = TestApp.open(TestApp.nextStarted(security));
        TestApp.type(identify.findViewById(R.id.et_account_identify_phone), PHONE);
        TestApp.tap(identify.findViewById(R.id.tv_register_identifying));
        // The test waits up to 10 for the send-success toast, so that the stub has a code for this
        // phone before it is read.
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(identify.getString(R.string.success_send_identify)), 10));
        String code = BackendStub.smsCode(PHONE);
        EditText codeEdit = identify.findViewById(R.id.et_account_security_identify_code);
        // The typed code always differs from the real one: if the real code is 000000 it types
        // 111111, and otherwise it types 000000.
        TestApp.type(codeEdit, code.equals("000000") ? "111111" : "000000");
        TestApp.tap(identify.findViewById(R.id.btn_account_security_instant_identify));
        // A wrong code must raise the error toast and leave the screen open.
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("验证码错误"), 20));
        assertFalse(identify.isFinishing());

        // The real code is typed into the same field and submitted, after which the screen must
        // finish within 10.
        TestApp.type(codeEdit, code);
        TestApp.tap(identify.findViewById(R.id.btn_account_security_instant_identify));
        assertTrue(TestApp.waitFor(identify::isFinishing, 10));
    }
}
