package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.view.DicomView;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class DicomJobTest {

    /**
     * The focus patient's exam opens in the viewer, which shows its first image fitted in; on image 2, 更多 → 下载原图 →
     * 下载当前图像 saves it on the phone, 下载序列 the rest of the series (asked again, it tells all is there); the
     * series, reopened, shows the image from the phone with its corner texts.
     */
    @Test
    public void examImageIsShownAndDownloaded() throws Exception {
        ConsultationMedicalMainActivity record = openFirstSeries(false);
        DicomView[] viewer = new DicomView[1];
        assertTrue(TestApp.waitFor(() -> (viewer[0] = find(record.getWindow().getDecorView())) != null
                && viewer[0].image != null, 30));
        assertEquals(Math.min(viewer[0].getWidth(), viewer[0].getHeight()), viewer[0].imageWidth); // the square image fitted in

        TextView number = record.findViewById(R.id.tv_dicomview_number);
        TestApp.tap(record.findViewById(R.id.btn_dicomview_next));
        assertTrue(TestApp.waitFor(() -> "2 / 3".contentEquals(number.getText()), 15));
        downloadOriginal(record, R.id.tv_download_current_image);
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("原文件下载成功:2.dcm"), 15));
        View progress = record.findViewById(R.id.download_msg);
        downloadOriginal(record, R.id.tv_download_series_image);  // the rest of the series, image 1 too, beside image 2
        assertTrue(TestApp.waitFor(() -> !progress.isShown(), 15));
        try (Stream<Path> files = Files.walk(StorageDirs.getPatientHomeDir().toPath())) {
            assertEquals(3, files.filter(file -> file.toString().endsWith(".dcm")).count());
        }
        downloadOriginal(record, R.id.tv_download_series_image);  // asked again: the whole series is there
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("已下载！"), 15));
        AdapterView<?> series = record.findViewById(R.id.hl_pacs_bottom);
        TestApp.tapRow(series, 0);
        TestApp.tapRow(series, 1);  // reopened: image 1 is read from its file on the phone
        assertTrue(TestApp.waitFor(() -> viewer[0].image != null, 30));
        assertTrue(viewer[0].image.getPixel(viewer[0].image.getWidth() / 2, viewer[0].image.getHeight() / 2) != Color.BLACK);
        NewHospitalBean hospital = DaoManager.getInstance().getHospitalDao().getSelected();
        TextView name = record.findViewById(R.id.tv_dicomview_name_sex);
        assertTrue(TestApp.waitFor(() -> name.getText().toString().startsWith(hospital.getFocusPatient().getPatientName() + " "), 10));
        TestApp.seen(name, true);
        assertEquals(hospital.getFocusPatient().getPatientNo(), ((TextView) record.findViewById(R.id.tv_dicomview_study_id)).getText().toString());
        assertEquals(hospital.getOrgName(), ((TextView) record.findViewById(R.id.tv_dicomview_hospital_name)).getText().toString());
    }

    /** After the AI reading is confirmed, "next" jumps to the image the AI marked and shows its mark and risk. */
    @Test
    public void aiMarksAreShown() throws Exception {
        ConsultationMedicalMainActivity record = openFirstSeries(true);
        DicomView[] viewer = new DicomView[1];
        assertTrue(TestApp.waitFor(() -> (viewer[0] = find(record.getWindow().getDecorView())) != null
                && viewer[0].image != null, 30));
        TestApp.tap(record.findViewById(R.id.iv_ai_mode));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        View next = record.findViewById(R.id.btn_dicomview_next);
        TextView risk = record.findViewById(R.id.tv_ai_result);
        assertTrue(TestApp.waitFor(() -> {
            TestApp.tap(next);
            return risk.getVisibility() == View.VISIBLE && risk.getText().toString().equals(record.getString(R.string.ai_high_risk));
        }, 30));
    }

    /** Next and previous step through the series; a drag along the image's bottom pages by its way (one image a third of the width). */
    @Test
    public void buttonsAndDragPage() throws Exception {
        ConsultationMedicalMainActivity record = openFirstSeries(false);
        TextView number = record.findViewById(R.id.tv_dicomview_number);
        assertTrue(TestApp.waitFor(() -> "1 / 3".contentEquals(number.getText()), 30));
        TestApp.tap(record.findViewById(R.id.btn_dicomview_next));
        assertTrue(TestApp.waitFor(() -> "2 / 3".contentEquals(number.getText()), 15));
        TestApp.tap(record.findViewById(R.id.btn_dicomview_last));
        assertTrue(TestApp.waitFor(() -> "1 / 3".contentEquals(number.getText()), 15));
        DicomView viewer = find(record.getWindow().getDecorView());
        assertTrue("viewer too small", viewer.getHeight() > 200);   // the viewer has the window's height, not a strip
        float bottom = viewer.getHeight() - 1;
        TestApp.touch(viewer, MotionEvent.ACTION_DOWN, 10, bottom);
        Thread.sleep(150);
        TestApp.touch(viewer, MotionEvent.ACTION_MOVE, 15 + viewer.getWidth() * 2 / 3f, bottom);
        TestApp.touch(viewer, MotionEvent.ACTION_UP, 15 + viewer.getWidth() * 2 / 3f, bottom);
        assertTrue(TestApp.waitFor(() -> "3 / 3".contentEquals(number.getText()), 15));
    }

    /**
     * The patient's heart ultrasound, a cine series, shows 播放 and no 上一张/下一张; a tap plays it on with the pause
     * picture, a second tap stops it on the image shown, with the play picture back.
     */
    @Test
    public void cineSeriesPlaysAndStops() throws Exception {
        ConsultationMedicalMainActivity record = openFirstSeries(false);
        TestApp.tap(record.findViewById(R.id.ll_pacs_top_type)); // the exam bar: the other exam, the heart ultrasound
        TestApp.tapRow(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pacs_type_popup_list), 1);
        TextView exam = record.findViewById(R.id.tv_pacs_select_item);
        assertTrue(TestApp.waitFor(() -> exam.getText().toString().startsWith("US"), 15));
        TestApp.tapRow(record.findViewById(R.id.hl_pacs_bottom), 1);
        TextView number = record.findViewById(R.id.tv_dicomview_number);
        assertTrue(TestApp.waitFor(() -> "1 / 6".contentEquals(number.getText()), 30));
        View play = record.findViewById(R.id.btn_dicomview_play);
        TestApp.seen(play, true);
        assertTrue(!record.findViewById(R.id.btn_dicomview_last).isShown() && !record.findViewById(R.id.btn_dicomview_next).isShown());
        TestApp.tap(play);
        assertTrue(TestApp.waitFor(() -> "3 / 6".contentEquals(number.getText()), 15));
        assertEquals(R.drawable.pacs_pause_dicom, Shadows.shadowOf(play.getBackground()).getCreatedFromResId());
        TestApp.seen(play, true);
        Thread.sleep(300); // the tap comes while the next image is on its way, not yet shown
        String stopped = number.getText().toString();
        play.performClick();
        TestApp.waitFor(() -> false, 2);
        assertEquals(stopped, number.getText().toString());
        assertEquals(R.drawable.pacs_play_n_dicom, Shadows.shadowOf(play.getBackground()).getCreatedFromResId());
    }

    /** From the home tab's PACS card: the focus patient's exam, its first series opened in the viewer. */
    private static ConsultationMedicalMainActivity openFirstSeries(boolean aiHospital) throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        if (aiHospital) { // the viewer offers AI reading only at hospital ANNET2.2's chest surgery, which the seed lacks
            NewHospitalBean hospital = DaoManager.getInstance().getHospitalDao().getSelected();
            hospital.setOrgCode("ANNET2.2");
            hospital.getFocusPatient().setDeptName("胸外科");
            DaoManager.getInstance().getHospitalDao().save(hospital);
        }
        ConsultationMedicalMainActivity record = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_PACS"));
        AdapterView<?> series = record.findViewById(R.id.hl_pacs_bottom);
        assertTrue(TestApp.waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2, 15));
        TestApp.tapRow(series, 1);
        return record;
    }

    /** 更多 → 下载原图 → the download option with this id. */
    private static void downloadOriginal(ConsultationMedicalMainActivity record, int option) {
        TestApp.tap(record.findViewById(R.id.iv_more));
        TestApp.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pacs_more_down_source_image));
        TestApp.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option));
    }

    private static DicomView find(View view) {
        if (view instanceof DicomView) return (DicomView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DicomView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
