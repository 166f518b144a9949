package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AccountInstantIdentifyActivity;
import com.elviro.annetconsultation.activity.CertificationNameActivity;
import com.elviro.annetconsultation.activity.ProfessionActivity;
import com.elviro.annetconsultation.activity.SelectDeptActivity;
import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.bean.ProfessionBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @Test
    public void editedProfileIsShownAndKeptOnServer() throws Exception {
        TestApp.nextStarted(TestApp.login(PHONE, PASSWORD));
        AccountDetailActivity detail = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class));
        TextView name = detail.findViewById(R.id.tv_account_name);
        assertEquals("李华", name.getText().toString());

        detail.findViewById(R.id.rl_account_detail_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("李华医生");
        dialog.findViewById(R.id.bt_dialog_condirm).performClick();
        assertEquals("李华医生", name.getText().toString());

        detail.findViewById(R.id.rl_account_detail_profession).performClick();
        Intent toProfession = TestApp.nextStarted(detail);
        ProfessionActivity profession = TestApp.open(toProfession);
        ListView titles = profession.findViewById(R.id.lv_select_profession);
        String title = ((ProfessionBean) titles.getAdapter().getItem(1)).getProfession();
        titles.performItemClick(null, 1, 1);
        Shadows.shadowOf(detail).receiveResult(toProfession, Shadows.shadowOf(profession).getResultCode(), Shadows.shadowOf(profession).getResultIntent());
        TextView role = detail.findViewById(R.id.tv_account_profession);
        assertEquals(title, role.getText().toString());

        detail.findViewById(R.id.rl_account_detail_department).performClick();
        Intent toDept = TestApp.nextStarted(detail);
        SelectDeptActivity dept = TestApp.open(toDept);
        ((ListView) dept.findViewById(R.id.lv_select_section)).performItemClick(null, 1, 1);
        ((ListView) dept.findViewById(R.id.lv_select_dept)).performItemClick(null, 0, 0);
        Shadows.shadowOf(detail).receiveResult(toDept, Shadows.shadowOf(dept).getResultCode(), Shadows.shadowOf(dept).getResultIntent());
        assertEquals("普外科", ((TextView) detail.findViewById(R.id.tv_account_department)).getText().toString());

        detail.findViewById(R.id.rl_account_detail_face).performClick();
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(new File(StorageDirs.getAvatarDir(), "temp.jpg"))) {
            Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());

        CertificationNameActivity certification = TestApp.open(new Intent(detail, CertificationNameActivity.class));
        ((EditText) certification.findViewById(R.id.et_account_idcard)).setText("110101198001010022");
        certification.findViewById(R.id.btn_certification_submit).performClick();
        TestApp.waitFor(() -> false, 2);

        TestApp.login(PHONE, PASSWORD);
        String userId = SessionCache.getUserId();
        UserBaseInfoBean saved = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(userId);
        assertEquals("李华医生", saved.getName());
        assertEquals(title, saved.getRole());
        assertEquals("普外科", saved.getDepartmentName());
        assertTrue(saved.getHeadIconUrl().startsWith("headimage/" + userId + "/"));
        assertEquals("110101198001010022", CacheDaoManager.getInstance().getSettingsDao().queryUserCertification(userId).getIdCardNo());
    }

    @Test
    public void instantIdentifyNeedsTheSmsCode() throws Exception {
        TestApp.nextStarted(TestApp.login(PHONE, PASSWORD));
        AccountInstantIdentifyActivity identify = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AccountInstantIdentifyActivity.class));
        ((EditText) identify.findViewById(R.id.et_account_identify_phone)).setText(PHONE);
        identify.findViewById(R.id.tv_register_identifying).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(identify.getString(R.string.success_send_identify)), 10));
        String code = BackendStub.smsCode(PHONE);
        EditText codeEdit = identify.findViewById(R.id.et_account_security_identify_code);
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        identify.findViewById(R.id.btn_account_security_instant_identify).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("验证码错误"), 20));
        assertFalse(identify.isFinishing());

        codeEdit.setText(code);
        identify.findViewById(R.id.btn_account_security_instant_identify).performClick();
        assertTrue(TestApp.waitFor(identify::isFinishing, 10));
    }
}
