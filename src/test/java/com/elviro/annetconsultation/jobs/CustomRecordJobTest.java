package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AuthorizeRecordActivity;
import com.elviro.annetconsultation.activity.CreateRecordPayActivity;
import com.elviro.annetconsultation.activity.CreateRecordSwitchPayDialog;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.RecordReceivablesActivity;
import com.elviro.annetconsultation.activity.RecordReceivablesDialog;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.customrecordphoto.CustomRecordPhotoActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomRecordJobTest {
    // the records made here are the nurse's, so the doctor's list stays as seeded
    private static final String NURSE = "13800000002", NURSE_PASSWORD = "Nurse@2024";
    private static String newRecordId;

    /** My records, from the patient list's menu, lists only mine. */
    @Test
    public void myRecordsListsOnlyMine() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        Activity list = TestApp.open(patientListMenu(main, R.id.ll_read_my_create_record));
        RecyclerView rows = list.findViewById(R.id.record_list_swipe_menu_recycle_view);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 0, 10));
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView name = TestApp.row(rows, 0).findViewById(R.id.tv_custom_record_name);
        TestApp.seen(name, true);
        assertEquals("赵丽", name.getText().toString());
        // edited from its detail's more menu and saved as it is, the record keeps its stored hospital code
        pickRow(rows, "赵丽");
        while (TestApp.nextStarted(main) != null) ;
        MedicalRecordActivity record = TestApp.open(PatientRecordJobTest.openSection(main, "CUSTOM_RECORD_SUMMARY"));
        TestApp.tap(record.findViewById(R.id.iv_basehead_right));
        TestApp.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_record_edit));
        TestApp.tap(record.findViewById(R.id.bt_create_record));
        assertTrue(TestApp.waitFor(() -> TestApp.nextStarted(record) != null, 10));
        assertEquals("H001", stored("M1001").getDetail().getTreatHospitalCode());
    }

    /** The booking's 病历资料 row: withdrawing the orders leaves them out of the authorised sections handed back. */
    @Test
    public void authorisedSectionsFollowTheChoice() throws Exception {
        ReservationConsultationActivity booking = BookConsultationJobTest.openBooking();
        Activity authorize = DoctorOrderJobTest.click(booking, R.id.ll_authorize_consultation);
        TestApp.tap(authorize.findViewById(R.id.iv_authorize_advice));
        TestApp.tap(authorize.findViewById(R.id.iv_basehead_back));
        String sections = Shadows.shadowOf(authorize).getResultIntent().getStringExtra("strSection");
        assertTrue(sections, sections.startsWith("PROC_OR_GETLABDETAIL,proc_emr_get_all:"));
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
        TestApp.type(forward.findViewById(R.id.et_pay_money_number), "30");
        TestApp.type(forward.findViewById(R.id.et_record_message), "请会诊");
        TestApp.tap(forward.findViewById(R.id.bt_create_record_pay));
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
        TestApp.tap(dialog.findViewById(R.id.ll_record_receivables));
        assertTrue(TestApp.waitFor(dialog::isFinishing, 10));
        assertEquals(RecordReceivablesActivity.class.getName(), TestApp.nextStarted(dialog).getComponent().getClassName());
        RecordReceivablesDialog again = TestApp.open(intent.setClass(RuntimeEnvironment.getApplication(), RecordReceivablesDialog.class));
        TestApp.tap(again.findViewById(R.id.ll_record_receivables));
        assertTrue(TestApp.waitFor(() -> again.findViewById(R.id.ll_record_receivables).isClickable(), 10));
        TestApp.waitFor(() -> false, 1);
        assertEquals(false, again.isFinishing());
    }

    /** A new record saved with two photos (the second from its photo group's add cell) keeps both and its creation time on the server. */
    @Test
    public void savedRecordKeepsItsPhotos() throws Exception {
        newRecordWithPhoto(TestApp.open(TestApp.nextStarted(TestApp.login(NURSE, NURSE_PASSWORD))), true);
        MedicalRecordBean saved = stored(newRecordId);
        assertEquals(2, saved.getAttachments().size());
        assertTrue(saved.getCreateTime().length() > 0);
    }

    /** The record as the server now holds it. */
    private static MedicalRecordBean stored(String recordId) throws Exception {
        MedicalRecordBean[] saved = new MedicalRecordBean[1];
        MedicalRecordRepository.getInstance().loadMedicalInfo(recordId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                saved[0] = (MedicalRecordBean) result;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        assertTrue(TestApp.waitFor(() -> saved[0] != null, 10));
        return saved[0];
    }

    /** A record picked from my records shows its detail and photo cards on the home tab; the photo screen shows its details and, on the photo tab, its photo in the strip; the detail's more menu names its actions, and its 删除 deletes the record at the server. */
    @Test
    public void pickedRecordShowsItsPhoto() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(NURSE, NURSE_PASSWORD)));
        pickRow(newRecordWithPhoto(main, false).findViewById(R.id.record_list_swipe_menu_recycle_view), "钱七");
        while (TestApp.nextStarted(main) != null) ;
        Intent detail = PatientRecordJobTest.openSection(main, "CUSTOM_RECORD_SUMMARY");
        assertEquals(MedicalRecordActivity.class.getName(), detail.getComponent().getClassName());
        Intent opened = PatientRecordJobTest.openSection(main, "CUSTOM_RECORD_IMAGE");
        assertEquals(CustomRecordPhotoActivity.class.getName(), opened.getComponent().getClassName());
        Activity photos = TestApp.open(opened);
        AdapterView<?> tabs = photos.findViewById(R.id.hlv_top_tab);
        assertTrue(TestApp.waitFor(() -> tabs.getAdapter().getCount() == 2, 10));
        TestApp.tap(photos.findViewById(R.id.ll_case_details_switch));
        TextView name = photos.findViewById(R.id.tv_record_name);
        TestApp.seen(name, true);
        assertEquals("钱七", name.getText().toString());
        TestApp.tapRow(tabs, 1);
        AdapterView<?> strip = photos.findViewById(R.id.hlv_bottom_tab);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, strip.getChildCount());
        // the photo from the object store (the cell has no placeholder), cropped to fill the cell
        assertTrue(TestApp.waitFor(() -> ((ImageView) strip.getChildAt(0).findViewById(R.id.iv_custom_record_bottom_tab)).getDrawable() instanceof BitmapDrawable, 10));
        ImageView cell = strip.getChildAt(0).findViewById(R.id.iv_custom_record_bottom_tab);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        assertEquals(cell.getWidth() + "x" + cell.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        TestApp.tapRow(strip, 0);

        MedicalRecordActivity record = TestApp.open(detail);
        TestApp.tap(record.findViewById(R.id.iv_basehead_right));
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] items = {R.id.tv_record_edit, R.id.tv_record_discuss, R.id.tv_record_delete, R.id.tv_record_start_consultation, R.id.tv_record_menu_cancel};
        String[] words = {"编辑", "讨论", "删除", "发起会诊", "取消"};
        for (int i = 0; i < items.length; i++) {
            TestApp.seen(menu.findViewById(items[i]), true);
            assertEquals(words[i], ((TextView) menu.findViewById(items[i])).getText().toString());
        }
        TestApp.tap(menu.findViewById(R.id.tv_record_delete));
        assertTrue(TestApp.waitFor(record::isFinishing, 10));
        String[] answer = new String[1];
        MedicalRecordRepository.getInstance().loadMedicalInfo(((MedicalRecordBean) detail.getSerializableExtra("medicalRecordBean")).getMedicalId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                answer[0] = "found";
            }

            @Override
            public void onMessage(String message) {
                answer[0] = message;
            }
        });
        assertTrue(TestApp.waitFor(() -> answer[0] != null, 10));
        assertEquals("病历不存在", answer[0]);
    }

    /** Taps the row of my records with this name (the row around the name is the tap target). */
    private static void pickRow(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View tapped = TestApp.row(rows, i).findViewById(R.id.tv_custom_record_name);
            if (name.contentEquals(((TextView) tapped).getText())) {
                while (!tapped.hasOnClickListeners()) tapped = (View) tapped.getParent();
                TestApp.tap(tapped);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the patient list from the home tab and taps an entry of its hospital menu; returns what that entry opened. */
    private static Intent patientListMenu(MainActivity main, int entry) throws Exception {
        View open = main.findViewById(R.id.ll_homepage_no_patient);
        TestApp.tap(open.isShown() ? open : main.findViewById(R.id.goto_patient_list));
        Activity patients = TestApp.open(TestApp.nextStarted(main));
        View[] item = new View[1];
        assertTrue(TestApp.waitFor(() -> {
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return (item[0] = popup == null ? null : popup.getContentView().findViewById(entry)) != null;
        }, 15));
        TestApp.tap(item[0]);
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(patients).peekNextStartedActivity() != null, 10));
        return TestApp.nextStarted(patients);
    }

    /** On the patient list's "new record": a name and a picked photo (and a second one), saved; returns the list of my records it goes on to. */
    static Activity newRecordWithPhoto(MainActivity main, boolean secondPhoto) throws Exception {
        Activity done = savedNewRecord(main, secondPhoto);
        Activity list = DoctorOrderJobTest.click(done, R.id.tv_record_sucess_return);
        RecyclerView rows = list.findViewById(R.id.record_list_swipe_menu_recycle_view);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 1, 10));
        return list;
    }

    static Activity savedNewRecord(MainActivity main) throws Exception {
        return savedNewRecord(main, false);
    }

    /** On the patient list's "new record": a name and a picked photo, saved; returns the screen saying it was made. */
    private static Activity savedNewRecord(MainActivity main, boolean secondPhoto) throws Exception {
        Activity record = TestApp.open(patientListMenu(main, R.id.ll_tab_create_record));
        newRecordId = ((MedicalRecordBean) record.getIntent().getSerializableExtra("medicalRecordBean")).getMedicalId();
        TestApp.type(record.findViewById(R.id.et_record_name), "钱七");
        pickPhoto(record, record.findViewById(R.id.ll_add_record_image), "record.png");
        if (secondPhoto) { // the photo group's add cell, after the photo
            ListView groups = record.findViewById(R.id.lv_record_image_type_lst);
            TestApp.seen(groups, false);
            RecyclerView cells = groups.getChildAt(0).findViewById(R.id.nest_grid_view_record_images);
            pickPhoto(record, TestApp.row(cells, 1), "record2.png");
        }
        String wait = record.getString(R.string.waiting_attachment_upload_complete);
        assertTrue(TestApp.waitFor(() -> { // while the photos upload, saving asks to wait
            ShadowToast.reset();
            TestApp.tap(record.findViewById(R.id.bt_create_record));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return !TestApp.toasted(wait);
        }, 10));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(record)) != null, 10));
        return TestApp.open(next[0]);
    }

    /** Taps the control that opens the photo picker and hands it a picture, as the picker does. */
    static void pickPhoto(Activity record, View opener, String file) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), file);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestApp.tap(opener);
        Shadows.shadowOf(record).receiveResult(Shadows.shadowOf(record).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
