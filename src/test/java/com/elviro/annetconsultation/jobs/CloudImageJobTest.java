/*
 * Drives the cloud image screen end to end under Robolectric. Each test signs in, picks a
 * hospital, types an exam id with the last six id card digits, then taps a button and follows the
 * intents the screens start. enter signs in and then calls search, which fills the form. The tests
 * take each started intent through TestApp.nextStarted and open it with TestApp.open to reach the
 * next screen. One-element arrays carry intents out of the polling lambdas, which cannot assign
 * local variables.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.CloudImageActivity;
import com.elviro.annetconsultation.activity.CloudImageAdvancedOrderActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudImageJobTest {

    /** The patient's exam, found by exam id and id card tail, is saved to the account and goes on to the order. */
    @Test
    public void examFoundAndOrdered() throws Exception {
        // The exam id and a tail that matches it, so the lookup finds the seeded exam.
        CloudImageActivity cloud = enter("ZY1001-E1", "120011");
        TestApp.tap(cloud.findViewById(R.id.btn_associated));
        Intent[] next = new Intent[1];
        // Polls until the screen starts another activity, keeping that intent in next[0]; if none
        // is started before the timeout of 15 runs out, the test fails.
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(cloud)) != null, 15));
        assertEquals(CloudImageAdvancedOrderActivity.class.getName(), next[0].getComponent().getClassName());
        // The order screen receives the found exam whole under the "pacsDetailedBean" extra, so
        // its fields can be checked before that screen is opened.
        PACSDetailedBean exam = (PACSDetailedBean) next[0].getSerializableExtra("pacsDetailedBean");
        assertEquals("王建国", exam.getNAME());
        assertEquals("CT", exam.getFEXAM_MODALITY());
        // paying by WeChat: the payment service answers unpaid, and the order screen says so
        CloudImageAdvancedOrderActivity order = TestApp.open(next[0]);
        TestApp.tap(order.findViewById(R.id.ll_cloud_wechat_pay));
        // Checked by prefix, since the toast may add text after the net_request_error string.
        assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(order.getString(R.string.net_request_error)), 10));
        // paid, as WeChat's answer tells it: the list shows the exam's report with its hospital
        LocalBroadcastManager.getInstance(order).sendBroadcast(new Intent("com.elviro.annetconsultation.wxapi"));
        // next[0] is reused for the intent that the paid order starts.
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(order)) != null, 5));
        ConsultationMedicalMainActivity record = TestApp.open(next[0]);
        TextView hospital = record.findViewById(R.id.tv_pacs_report_hospital);
        // The hospital name arrives after a load, so it is polled rather than read once.
        assertTrue(TestApp.waitFor(() -> "市第一人民医院".contentEquals(hospital.getText()), 15));
        assertEquals("检查号：ZY1001-E1", ((TextView) record.findViewById(R.id.tv_pacs_report_id)).getText().toString());
    }

    /** A wrong id card tail finds nothing. */
    @Test
    public void wrongIdCardTailFindsNothing() throws Exception {
        CloudImageActivity cloud = enter("ZY1001-E1", "999999");
        TestApp.tap(cloud.findViewById(R.id.btn_get_free_report));
        // A condition that never holds turns waitFor into a fixed pause of 3, giving any lookup
        // time to finish before the test checks that nothing was started.
        TestApp.waitFor(() -> false, 3);
        assertNull(TestApp.nextStarted(cloud));
    }

    /** 免费获取报告 for another patient's exam than the focus patient's: the report shown is that exam's, with its patient. */
    @Test
    public void freeReportShowsTheChosenExam() throws Exception {
        // login returns the screen that starts the main screen; that intent is opened here because
        // focusFirstPatient needs the main screen.
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientBean focus = PatientListJobTest.focusFirstPatient(main);
        // search is called directly rather than through enter, since the login above has already
        // signed the user in.
        CloudImageActivity cloud = search("ZY2002-E1", "300055"); // 吴海's MR, at another ward than the focus patient's
        TestApp.tap(cloud.findViewById(R.id.btn_get_free_report));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(cloud)) != null, 15));
        ConsultationMedicalMainActivity record = TestApp.open(next[0]);
        TextView examId = record.findViewById(R.id.tv_pacs_report_id);
        assertTrue(TestApp.waitFor(() -> "检查号：ZY2002-E1".contentEquals(examId.getText()), 15));
        TestApp.seen(examId, true);
        TextView name = record.findViewById(R.id.tv_pacs_report_patient_name);
        TestApp.seen(name, true);
        assertEquals("患者姓名：吴海", name.getText().toString());
        // Holds the test's premise: the report's patient differs from the focus patient, so the
        // name shown cannot have come from the focus.
        assertTrue(!"吴海".equals(focus.getPatientName()));
    }

    private static CloudImageActivity enter(String examId, String idCardTail) throws Exception {
        // The screen started after login is not needed here, so its intent is only taken.
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        return search(examId, idCardTail);
    }

    /** After login: the cloud image screen with hospital H001 picked and the exam id and id card tail typed. */
    private static CloudImageActivity search(String examId, String idCardTail) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are tapped.
        CloudImageActivity cloud = Robolectric.buildActivity(CloudImageActivity.class).setup().get();
        TestApp.tap(cloud.findViewById(R.id.ll_search_hospital));
        Intent search = TestApp.nextStarted(cloud);
        // Tapping the hospital row must open the hospital search screen; its intent is kept so
        // that it can be answered.
        assertEquals(SearchHospitalActivity.class.getName(), search.getComponent().getClassName());
        SelectedHospital hospital = new SelectedHospital();
        hospital.setOrgCode("H001");
        hospital.setOrgName("市第一人民医院");
        hospital.setCdrAddress("127.0.0.1:9877");
        // Hands the screen a result for that search intent, as the search screen would, with the
        // chosen hospital under the "hospital" extra.
        Shadows.shadowOf(cloud).receiveResult(search, 200, new Intent().putExtra("hospital", hospital));
        // Both fields are typed after the hospital is set, so the form holds all three values when
        // the caller taps a button.
        TestApp.type(cloud.findViewById(R.id.et_cloud_image_examine_id), examId);
        TestApp.type(cloud.findViewById(R.id.et_cloud_image_id_card_last6), idCardTail);
        return cloud;
    }
}
