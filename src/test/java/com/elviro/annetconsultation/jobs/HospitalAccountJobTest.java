package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.DeleteHospitalActivity;
import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.activity.SelectHospitalActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.fragment.myinformation.MyInformationFragment;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HospitalAccountJobTest {
    /** Works as the second seeded doctor (lihua at H001), so the first one keeps the hospital other tests use: Mine → bound hospitals. */
    private static ControlHospitalActivity openControl() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login("13800000002", "Nurse@2024")));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof MyInformationFragment)) continue;
            RecyclerView cards = f.getView().findViewById(R.id.my_info_personage_rv);
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            cards.layout(0, 0, 1080, cards.getMeasuredHeight());
            cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        return TestApp.open(TestApp.nextStarted(main));
    }

    private static ListView list(ControlHospitalActivity control) {
        return control.findViewById(R.id.lv_control_hospital);
    }

    /** The row of the hospital in the bound list, -1 when it is not there. */
    private static int row(ControlHospitalActivity control, String orgCode) {
        for (int i = 0; i < list(control).getAdapter().getCount(); i++) {
            if (orgCode.equals(((NewHospitalBean) list(control).getAdapter().getItem(i)).getOrgCode())) return i;
        }
        return -1;
    }

    @Test
    public void unbindTakesThePasswordAfterItsChange() throws Exception {
        ControlHospitalActivity control = openControl();
        assertTrue(TestApp.waitFor(() -> row(control, "H001") >= 0, 10));
        list(control).performItemClick(null, row(control, "H001"), 0);
        Intent toDelete = TestApp.nextStarted(control);
        ActivityController<DeleteHospitalActivity> screen = Robolectric.buildActivity(DeleteHospitalActivity.class, toDelete).setup();
        DeleteHospitalActivity delete = screen.get();
        assertTrue(TestApp.waitFor(() -> delete.findViewById(R.id.tv_btn_delete_hospital).isEnabled(), 20));
        EditText password = delete.findViewById(R.id.et_delete_hospital_password);
        assertEquals("", password.getText().toString());

        // lihua's password 654321 becomes Lihua@2024; the backend keeps the account's details
        delete.findViewById(R.id.tv_btn_modify_password).performClick();
        screen.pause();
        ModifyHospitalPasswordActivity modify = TestApp.open(TestApp.nextStarted(delete));
        ((EditText) modify.findViewById(R.id.et_current_hospital_pwd)).setText("654321");
        ((EditText) modify.findViewById(R.id.et_new_hospital_password)).setText("Lihua@2024");
        ((EditText) modify.findViewById(R.id.et_repeat_hospital_password)).setText("Lihua@2024");
        modify.findViewById(R.id.tv_btn_submit).performClick();
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));
        NewHospitalBean[] bound = new NewHospitalBean[1];
        HospitalRepository.getInstance().loadDataAccount("H001", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                bound[0] = (NewHospitalBean) result;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        assertTrue(TestApp.waitFor(() -> bound[0] != null, 10));
        assertEquals("李华 外科一病区 副主任医师", bound[0].getUserDataAccount().getName() + " "
                + bound[0].getUserDataAccount().getDeptName() + " " + bound[0].getUserDataAccount().getOffice());

        // back on the delete screen the old password is refused with a toast and no confirmation
        screen.resume();
        TestApp.waitFor(() -> false, 1);
        Dialog before = ShadowDialog.getLatestDialog();
        password.setText("654321");
        delete.findViewById(R.id.tv_btn_delete_hospital).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(control.getString(R.string.password_error)), 5));
        assertSame(before, ShadowDialog.getLatestDialog());

        password.setText("Lihua@2024");
        delete.findViewById(R.id.tv_btn_delete_hospital).performClick();
        assertEquals(control.getString(R.string.delete_no_power),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();
        assertTrue(TestApp.waitFor(delete::isFinishing, 10));
        Shadows.shadowOf(control).receiveResult(toDelete, Shadows.shadowOf(delete).getResultCode(), Shadows.shadowOf(delete).getResultIntent());
        assertTrue(TestApp.waitFor(() -> list(control).getAdapter().getCount() > 0 && row(control, "H001") < 0, 10));
    }

    @Test
    public void selectedHospitalIsReturned() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        SelectHospitalActivity select = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        ListView hospitals = select.findViewById(R.id.lv_select_hospital_list);
        assertTrue(TestApp.waitFor(() -> hospitals.getAdapter().getCount() > 0, 10));
        hospitals.performItemClick(null, 0, 0);
        SelectedHospital chosen = (SelectedHospital) Shadows.shadowOf(select).getResultIntent().getSerializableExtra("selectedHospital");
        assertTrue("H001".equals(chosen.getOrgCode()) && "zhangming".equals(chosen.getDataAccount()));
    }

    @Test
    public void bindFoundHospitalAfterPasswordChange() throws Exception {
        ControlHospitalActivity control = openControl();
        assertTrue(TestApp.waitFor(() -> row(control, "addType") >= 0, 10));
        list(control).performItemClick(null, row(control, "addType"), 0);
        AssociatedHospitalActivity associate = TestApp.open(TestApp.nextStarted(control));

        associate.findViewById(R.id.ll_search_hospital).performClick();
        Intent toSearch = TestApp.nextStarted(associate);
        ActivityController<SearchHospitalActivity> searchController = Robolectric.buildActivity(SearchHospitalActivity.class, toSearch);
        Shadows.shadowOf(searchController.get()).setCallingActivity(new ComponentName(associate, AssociatedHospitalActivity.class));
        SearchHospitalActivity search = searchController.setup().get();
        ((EditText) search.findViewById(R.id.et_search_hospital)).setText("县中心");
        ListView found = search.findViewById(R.id.lv_search_hospital);
        assertTrue(TestApp.waitFor(() -> found.getAdapter().getCount() == 1, 10));
        found.performItemClick(null, 0, 0);
        Shadows.shadowOf(associate).receiveResult(toSearch, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());

        ((EditText) associate.findViewById(R.id.et_hospital_account)).setText("wangqiang");
        ((EditText) associate.findViewById(R.id.et_hospital_password)).setText("111111");
        associate.findViewById(R.id.tv_btn_associated).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null
                && control.getString(R.string.password_is_bad).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_content)).getText().toString()), 10));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();

        ModifyHospitalPasswordActivity modify = TestApp.open(TestApp.nextStarted(associate));
        ((EditText) modify.findViewById(R.id.et_new_hospital_password)).setText("Wang@2024");
        ((EditText) modify.findViewById(R.id.et_repeat_hospital_password)).setText("Wang@2024");
        modify.findViewById(R.id.tv_btn_submit).performClick();
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));

        ControlHospitalActivity again = Robolectric.buildActivity(ControlHospitalActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> row(again, "H002") >= 0, 10));
    }
}
