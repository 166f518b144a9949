package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AuthorizeRecordActivity;
import com.elviro.annetconsultation.activity.CreateRecordPayActivity;
import com.elviro.annetconsultation.activity.CreateRecordSucessDialog;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.RecordConfirmActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.bean.AuthorizeBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.activity.CreateRecordSwitchPayDialog;
import com.elviro.annetconsultation.activity.RecordReceivablesActivity;
import com.elviro.annetconsultation.activity.RecordReceivablesDialog;
import com.elviro.annetconsultation.activity.customrecordconfirm.CustomRecordConfirmActivity;
import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.activity.customrecordphoto.CustomRecordPhotoActivity;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CustomRecordJobTest {
    // the records made here are the nurse's, so the doctor's list stays as seeded
    private static final String NURSE = "13800000002", NURSE_PASSWORD = "Nurse@2024";
    private static String newRecordId;

    @Test
    public void listShowsOnlyMyRecords() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        CustomRecordListActivity screen = Robolectric.buildActivity(CustomRecordListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.record_list_swipe_menu_recycle_view);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0, 10));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** After a record is made, "send consultation" opens a booking for it, and the record's consultation list shows it. */
    @Test
    public void newRecordIsSentToConsultation() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M1001");
        CreateRecordSucessDialog done = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), CreateRecordSucessDialog.class)
                .putExtra("medicalRecordBean", record));
        while (TestApp.nextStarted(done) != null) ;
        done.findViewById(R.id.ll_send_consultation).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(done)) != null, 10));
        assertEquals(ReservationConsultationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(3, ((Consultation) next[0].getSerializableExtra("consultation")).getCONSULTATION_TYPE());
        PatientConsultationListActivity list = TestApp.open(new Intent(RuntimeEnvironment.getApplication(),
                PatientConsultationListActivity.class).putExtra("medicalRecordBean", record).putExtra("from", "MedicalRecordConsultation"));
        RecyclerView consultations = list.findViewById(R.id.swipe_target);
        assertTrue(TestApp.waitFor(() -> consultations.getAdapter().getItemCount() == 1, 10));
    }

    /** A record opened from the list shows its details from the server. */
    @Test
    public void recordDetailIsShown() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M1001");
        CustomRecordPhotoActivity detail = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), CustomRecordPhotoActivity.class)
                .putExtra("medicalRecordBean", record));
        assertTrue(TestApp.waitFor(() -> detail.findViewById(R.id.tv_record_name) != null
                && "赵丽".equals(((TextView) detail.findViewById(R.id.tv_record_name)).getText().toString()), 10));
    }

    /** Sharing a hospital patient's record for seven days yields a share token from the hospital data link. */
    @Test
    public void patientRecordShareGetsToken() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        PatientBean patient = TestApp.focusPatient();
        RecordConfirmActivity confirm = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), RecordConfirmActivity.class)
                .putExtra("selectPatient", patient).putExtra("mMode", 300)
                .putExtra("hospital", DaoManager.getInstance().getHospitalDao().getSelected()));
        confirm.findViewById(R.id.tv_power_time).performClick();
        ((ListView) confirm.findViewById(R.id.lv_select_time)).performItemClick(null, 0, 0);
        confirm.findViewById(R.id.tv_record_send).performClick();
        assertTrue(TestApp.waitFor(confirm::isFinishing, 15));
        Intent result = Shadows.shadowOf(confirm).getResultIntent();
        assertEquals(32, result.getStringExtra("shareRecordToken").length());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_seven_days), result.getStringExtra("selectTime"));
    }

    /** Withdrawing the orders from the shared data leaves them out of the authorised sections handed back. */
    @Test
    public void authorisedSectionsFollowTheChoice() throws Exception {
        TestApp.start();
        AuthorizeRecordActivity authorize = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AuthorizeRecordActivity.class)
                .putExtra("authorizeBean", new AuthorizeBean(true)).putExtra("consultationId", "C1001").putExtra("patient", new PatientBean()));
        authorize.findViewById(R.id.iv_authorize_advice).performClick();
        authorize.findViewById(R.id.iv_basehead_back).performClick();
        String sections = Shadows.shadowOf(authorize).getResultIntent().getStringExtra("strSection");
        assertTrue(sections, sections.startsWith("PROC_OR_GETLABDETAIL,proc_emr_get_all:"));
    }

    /** Sharing my record with a colleague opens a discussion group on the server and hands the record card back to send. */
    @Test
    public void sharedRecordStartsDiscussion() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M1001");
        OrgFriendBean colleague = new OrgFriendBean();
        colleague.setUserId("10002");
        colleague.setName("李华");
        HashMap<String, Object> selectMap = new HashMap<>();
        selectMap.put("10002", colleague);
        CustomRecordConfirmActivity confirm = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), CustomRecordConfirmActivity.class)
                .putExtra("medicalRecordBean", record).putExtra("selectMap", selectMap));
        TextView name = confirm.findViewById(R.id.tv_record_name);
        assertTrue(TestApp.waitFor(() -> "赵丽".equals(name.getText().toString()), 10));
        confirm.findViewById(R.id.tv_record_send).performClick();
        assertTrue(TestApp.waitFor(confirm::isFinishing, 10));
        Intent result = Shadows.shadowOf(confirm).getResultIntent();
        assertTrue(result.getStringExtra("sessionId").startsWith("$RecordDiscussion$"));
        assertEquals("M1001", ((MedicalRecordBean) result.getSerializableExtra("medicalRecordBean")).getMedicalId());
    }

    /** Forwarding my record to a friend with a fee records the forward, and the sender goes on to pay it. */
    @Test
    public void paidForwardGoesOnToPayment() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M1001");
        record.setPatientName("赵丽");
        CreateRecordPayActivity forward = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), CreateRecordPayActivity.class)
                .putExtra("shareUserId", "10002").putExtra("medicalRecordBean", record));
        while (TestApp.nextStarted(forward) != null) ;
        ((EditText) forward.findViewById(R.id.et_pay_money_number)).setText("30");
        ((EditText) forward.findViewById(R.id.et_record_message)).setText("请会诊");
        forward.findViewById(R.id.bt_create_record_pay).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(forward)) != null, 10));
        assertEquals(CreateRecordSwitchPayDialog.class.getName(), next[0].getComponent().getClassName());
        assertEquals("3000", next[0].getStringExtra("payNum"));
    }

    @Test
    public void forwardedRecordFeeIsCollectedOnce() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalRedirectId("MR1001");
        record.setFee("20");
        record.setPatientName("孙强");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordReceivablesDialog.class).putExtra("medicalRecordBean", record);
        RecordReceivablesDialog dialog = TestApp.open(intent);
        while (TestApp.nextStarted(dialog) != null) ;
        dialog.findViewById(R.id.ll_record_receivables).performClick();
        assertTrue(TestApp.waitFor(dialog::isFinishing, 10));
        assertEquals(RecordReceivablesActivity.class.getName(), TestApp.nextStarted(dialog).getComponent().getClassName());
        RecordReceivablesDialog again = TestApp.open(intent.setClass(RuntimeEnvironment.getApplication(), RecordReceivablesDialog.class));
        again.findViewById(R.id.ll_record_receivables).performClick();
        assertTrue(TestApp.waitFor(() -> again.findViewById(R.id.ll_record_receivables).isClickable(), 10));
        TestApp.waitFor(() -> false, 1);
        assertEquals(false, again.isFinishing());
    }

    /** A new record saved with a photo keeps the photo and its creation time on the server. */
    @Test
    public void savedRecordKeepsItsPhoto() throws Exception {
        newRecordWithPhoto(TestApp.open(TestApp.nextStarted(TestApp.login(NURSE, NURSE_PASSWORD))));
        MedicalRecordBean[] saved = new MedicalRecordBean[1];
        MedicalRecordRepository.getInstance().loadMedicalInfo(newRecordId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                saved[0] = (MedicalRecordBean) result;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        assertTrue(TestApp.waitFor(() -> saved[0] != null, 10));
        assertEquals(1, saved[0].getAttachments().size());
        assertTrue(saved[0].getCreateTime().length() > 0);
    }

    /** A record picked from my records shows its detail and photo cards on the home tab, and each opens its screen. */
    @Test
    public void pickedRecordShowsDetailAndPhotoCards() throws Exception {
        MainActivity main = pickNewRecord();
        card(main, "病历照片").performClick();
        assertEquals(CustomRecordPhotoActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
        card(main, "病历详情").performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(main)) != null, 10));
        assertEquals(MedicalRecordActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The photo tab of a record shows its photo in the strip below. */
    @Test
    public void photoTabShowsTheRecordPhoto() throws Exception {
        MainActivity main = pickNewRecord();
        card(main, "病历照片").performClick();
        Activity photos = TestApp.open(TestApp.nextStarted(main));
        AdapterView<?> tabs = photos.findViewById(R.id.hlv_top_tab);
        assertTrue(TestApp.waitFor(() -> tabs.getAdapter().getCount() == 2, 10));
        tabs.performItemClick(null, 1, 1);
        AdapterView<?> strip = photos.findViewById(R.id.hlv_bottom_tab);
        strip.measure(0, 0);
        strip.layout(0, 0, 1080, 200);
        assertEquals(1, strip.getChildCount());
    }

    /** Makes a record with a photo and picks it in my records; returns the home screen showing it. */
    private static MainActivity pickNewRecord() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(NURSE, NURSE_PASSWORD)));
        RecyclerView rows = newRecordWithPhoto(main).findViewById(R.id.record_list_swipe_menu_recycle_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View tapped = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_custom_record_name);
            if ("钱七".contentEquals(((TextView) tapped).getText())) { // the newest first
                while (!tapped.hasOnClickListeners()) tapped = (View) tapped.getParent(); // the row around the name
                tapped.performClick();
                break;
            }
        }
        return main;
    }

    /** The home tab's card with this name, as laid out on screen. */
    private static View card(MainActivity main, String name) {
        RecyclerView cards = main.findViewById(R.id.rv_extended_function);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (name.contentEquals(((TextView) cards.getChildAt(i).findViewById(R.id.tv_medical_name)).getText())) return cards.getChildAt(i);
        }
        throw new AssertionError("no card " + name);
    }

    /** On the patient list's "new record": a name and a picked photo, saved; returns the list of my records it goes on to. */
    static Activity newRecordWithPhoto(MainActivity main) throws Exception {
        Activity done = savedNewRecord(main);
        done.findViewById(R.id.tv_record_sucess_return).performClick();
        Activity list = TestApp.open(TestApp.nextStarted(done));
        RecyclerView rows = list.findViewById(R.id.record_list_swipe_menu_recycle_view);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 1, 10));
        return list;
    }

    /** On the patient list's "new record": a name and a picked photo, saved; returns the screen saying it was made. */
    static Activity savedNewRecord(MainActivity main) throws Exception {
        main.findViewById(R.id.goto_patient_list).performClick();
        Activity patients = TestApp.open(TestApp.nextStarted(main));
        View[] create = new View[1];
        assertTrue(TestApp.waitFor(() -> {
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return (create[0] = popup == null ? null : popup.getContentView().findViewById(R.id.ll_tab_create_record)) != null;
        }, 15));
        create[0].performClick();
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(patients).peekNextStartedActivity() != null, 10));
        Activity record = TestApp.open(TestApp.nextStarted(patients));
        newRecordId = ((MedicalRecordBean) record.getIntent().getSerializableExtra("medicalRecordBean")).getMedicalId();
        ((EditText) record.findViewById(R.id.et_record_name)).setText("钱七");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        record.findViewById(R.id.ll_add_record_image).performClick();
        Shadows.shadowOf(record).receiveResult(Shadows.shadowOf(record).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String wait = record.getString(R.string.waiting_attachment_upload_complete);
        assertTrue(TestApp.waitFor(() -> { // while the photo uploads, saving asks to wait
            ShadowToast.reset();
            record.findViewById(R.id.bt_create_record).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return !TestApp.toasted(wait);
        }, 10));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(record)) != null, 10));
        return TestApp.open(next[0]);
    }
}
