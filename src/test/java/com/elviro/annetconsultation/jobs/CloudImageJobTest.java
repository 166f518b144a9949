package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.CloudImageActivity;
import com.elviro.annetconsultation.activity.CloudImageAdvancedOrderActivity;
import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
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
        CloudImageActivity cloud = enter("ZY1001-E1", "120011");
        TestApp.tap(cloud.findViewById(R.id.btn_associated));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(cloud)) != null, 15));
        assertEquals(CloudImageAdvancedOrderActivity.class.getName(), next[0].getComponent().getClassName());
        PACSDetailedBean exam = (PACSDetailedBean) next[0].getSerializableExtra("pacsDetailedBean");
        assertEquals("王建国", exam.getNAME());
        assertEquals("CT", exam.getFEXAM_MODALITY());
        // paying by WeChat: the payment service answers unpaid, and the order screen says so
        CloudImageAdvancedOrderActivity order = TestApp.open(next[0]);
        TestApp.tap(order.findViewById(R.id.ll_cloud_wechat_pay));
        assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(order.getString(R.string.net_request_error)), 10));
    }

    /** A wrong id card tail finds nothing. */
    @Test
    public void wrongIdCardTailFindsNothing() throws Exception {
        CloudImageActivity cloud = enter("ZY1001-E1", "999999");
        TestApp.tap(cloud.findViewById(R.id.btn_get_free_report));
        TestApp.waitFor(() -> false, 3);
        assertNull(TestApp.nextStarted(cloud));
    }

    private static CloudImageActivity enter(String examId, String idCardTail) throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        CloudImageActivity cloud = Robolectric.buildActivity(CloudImageActivity.class).setup().get();
        TestApp.tap(cloud.findViewById(R.id.ll_search_hospital));
        Intent search = TestApp.nextStarted(cloud);
        assertEquals(SearchHospitalActivity.class.getName(), search.getComponent().getClassName());
        SelectedHospital hospital = new SelectedHospital();
        hospital.setOrgCode("H001");
        hospital.setOrgName("市第一人民医院");
        hospital.setCdrAddress("127.0.0.1:9877");
        Shadows.shadowOf(cloud).receiveResult(search, 200, new Intent().putExtra("hospital", hospital));
        TestApp.type(cloud.findViewById(R.id.et_cloud_image_examine_id), examId);
        TestApp.type(cloud.findViewById(R.id.et_cloud_image_id_card_last6), idCardTail);
        return cloud;
    }
}
