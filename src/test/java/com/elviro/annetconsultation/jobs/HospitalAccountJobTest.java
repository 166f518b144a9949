/*
 * Drives the bound-hospital screens from the Mine tab: the bound list, one hospital's screen, its
 * password change, sync, unbinding, the hospital picker, and binding a found hospital. Two seeded
 * doctors are used, TestApp.PHONE and 13800000002, and only the second one unbinds H001. Each
 * started activity is captured as an intent with TestApp.nextStarted and then either opened or
 * built as a controller. Results are handed back to the calling screen by hand with receiveResult,
 * and screens are paused and resumed to make them reload. Most waits poll the UI, because the
 * lists and dialogs fill asynchronously.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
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
    /** Mine → bound hospitals, as the given doctor. */
    private static ActivityController<ControlHospitalActivity> openControl(String phone, String password) throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(phone, password)));
        // mineCard(main, 0) yields the intent from the first Mine card. The controller itself is
        // returned so that callers can drive pause, resume or destroy, which the list uses to
        // reload.
        return Robolectric.buildActivity(ControlHospitalActivity.class, ProfileJobTest.mineCard(main, 0)).setup();
    }

    private static ListView list(ControlHospitalActivity control) {
        // The list is looked up again on every call, so callers always read whichever adapter is
        // currently set.
        return control.findViewById(R.id.lv_control_hospital);
    }

    /** The row of the hospital in the bound list, -1 when it is not there. */
    private static int row(ControlHospitalActivity control, String orgCode) {
        // The adapter is re-read on each pass, so a reload that happens while waitFor is polling
        // is still seen. Every item is cast to NewHospitalBean, including the row whose org code
        // is "addType" and which opens the binding screen.
        for (int i = 0; i < list(control).getAdapter().getCount(); i++) {
            // Calling equals on the argument means a row with a null org code simply does not
            // match.
            if (orgCode.equals(((NewHospitalBean) list(control).getAdapter().getItem(i)).getOrgCode())) return i;
        }
        // Returning -1 lets callers test presence with >= 0 and absence with < 0 inside waitFor.
        return -1;
    }

    /** The bound hospital H001's screen, from the control list's row. */
    private static Intent hospitalH001(ControlHospitalActivity control) throws Exception {
        // The bound list loads asynchronously, so the test waits for the H001 row before it taps.
        assertTrue(TestApp.waitFor(() -> row(control, "H001") >= 0, 10));
        TestApp.tapRow(list(control), row(control, "H001"));
        // The intent is returned without being launched, so each caller can choose between
        // TestApp.open and a lifecycle controller.
        return TestApp.nextStarted(control);
    }

    private static String dialogTitle() {
        // This reads the latest dialog's title view and throws if there is no latest dialog.
        // Callers therefore check for a dialog first.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tittle)).getText().toString();
    }

    /** A wrong old password on the hospital's password screen is named as such. */
    @Test
    public void wrongOldHospitalPasswordIsSaidSo() throws Exception {
        ControlHospitalActivity control = openControl(TestApp.PHONE, TestApp.PASSWORD).get();
        DeleteHospitalActivity hospital = TestApp.open(hospitalH001(control));
        TestApp.tap(hospital.findViewById(R.id.tv_btn_modify_password));
        ModifyHospitalPasswordActivity modify = TestApp.open(TestApp.nextStarted(hospital));
        // The current password given here does not match the account, so the submit must be
        // refused.
        TestApp.type(modify.findViewById(R.id.et_current_hospital_pwd), "999999");
        TestApp.type(modify.findViewById(R.id.et_new_hospital_password), "Zhang@2024");
        TestApp.type(modify.findViewById(R.id.et_repeat_hospital_password), "Zhang@2024");
        TestApp.tap(modify.findViewById(R.id.tv_btn_submit));
        // The && short-circuits, so dialogTitle is only read once a dialog exists and is showing.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && modify.getString(R.string.old_password_error).equals(dialogTitle()), 10));
        // The screen stays open after the refusal, so the user can correct the input.
        assertFalse(modify.isFinishing());
    }

    /** 同步 on a bound hospital's screen brings the doctor's office, which the account there lacked, from the hospital. */
    @Test
    public void syncBringsOfficeFromHospital() throws Exception {
        ControlHospitalActivity control = openControl(TestApp.PHONE, TestApp.PASSWORD).get();
        // The test uses the bound hospital 455861990-H, whose account starts with an empty office
        // field (asserted below).
        assertTrue(TestApp.waitFor(() -> row(control, "455861990-H") >= 0, 10));
        TestApp.tapRow(list(control), row(control, "455861990-H"));
        // A controller is kept so the screen can be driven through destroy at the end.
        ActivityController<DeleteHospitalActivity> screen = Robolectric.buildActivity(DeleteHospitalActivity.class, TestApp.nextStarted(control)).setup();
        EditText office = screen.get().findViewById(R.id.et_positional);
        assertEquals("", office.getText().toString());
        TestApp.tap(screen.get().findViewById(R.id.tv_btn_sync_hospital));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("信息同步成功！"), 10));
        assertEquals("主治医师", office.getText().toString());
        TestApp.tap(screen.get().findViewById(R.id.iv_basehead_back));
        // Tapping back only finishes the activity. Stepping the controller through pause, stop and
        // destroy is what runs the screen's teardown callbacks.
        screen.pause().stop().destroy(); // left: the hospital's VPN, which the screen opened, is logged out
    }

    /** Works as the second seeded doctor (lihua at H001), so the first one keeps the hospital other tests use. */
    @Test
    public void unbindTakesThePasswordAfterItsChange() throws Exception {
        ControlHospitalActivity control = openControl("13800000002", "Nurse@2024").get();
        Intent toDelete = hospitalH001(control);
        ActivityController<DeleteHospitalActivity> screen = Robolectric.buildActivity(DeleteHospitalActivity.class, toDelete).setup();
        DeleteHospitalActivity delete = screen.get();
        // The delete button is disabled until the screen has finished loading, so the test waits
        // up to 20 before using it.
        assertTrue(TestApp.waitFor(() -> delete.findViewById(R.id.tv_btn_delete_hospital).isEnabled(), 20));
        EditText password = delete.findViewById(R.id.et_delete_hospital_password);
        assertEquals("", password.getText().toString());

        // lihua's password 654321 becomes Lihua@2024; the backend keeps the account's details
        TestApp.tap(delete.findViewById(R.id.tv_btn_modify_password));
        // Pausing the delete screen here lets the later resume replay the return to it, so its
        // onResume runs.
        screen.pause();
        ModifyHospitalPasswordActivity modify = TestApp.open(TestApp.nextStarted(delete));
        TestApp.type(modify.findViewById(R.id.et_current_hospital_pwd), "654321");
        TestApp.type(modify.findViewById(R.id.et_new_hospital_password), "Lihua@2024");
        TestApp.type(modify.findViewById(R.id.et_repeat_hospital_password), "Lihua@2024");
        TestApp.tap(modify.findViewById(R.id.tv_btn_submit));
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));
        // A one-element array lets the anonymous callback store its result while the local
        // variable stays effectively final.
        NewHospitalBean[] bound = new NewHospitalBean[1];
        // The repository is queried directly to check what the backend keeps for the account after
        // the password change.
        HospitalRepository.getInstance().loadDataAccount("H001", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                bound[0] = (NewHospitalBean) result;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        // onMessage is ignored, so an error leaves bound[0] null and this wait fails after 10.
        assertTrue(TestApp.waitFor(() -> bound[0] != null, 10));
        assertEquals("李华 外科一病区 副主任医师", bound[0].getUserDataAccount().getName() + " "
                + bound[0].getUserDataAccount().getDeptName() + " " + bound[0].getUserDataAccount().getOffice());

        // back on the delete screen the old password is refused with a toast and no confirmation
        screen.resume();
        // The condition is always false, so this call is just a pause of one unit that lets work
        // queued by resume run. Its false return value is ignored.
        TestApp.waitFor(() -> false, 1);
        // The latest dialog is recorded before the tap, so assertSame can later prove that the
        // refused password opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.type(password, "654321");
        TestApp.tap(delete.findViewById(R.id.tv_btn_delete_hospital));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(control.getString(R.string.password_error)), 5));
        assertSame(before, ShadowDialog.getLatestDialog());

        TestApp.type(password, "Lihua@2024");
        TestApp.tap(delete.findViewById(R.id.tv_btn_delete_hospital));
        // Even with the right password, unbinding first shows a dialog with the delete_no_power
        // text, which must be confirmed.
        assertEquals(control.getString(R.string.delete_no_power),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        assertTrue(TestApp.waitFor(delete::isFinishing, 10));
        // The delete screen's result code and intent are handed back to the bound list as its
        // activity result, because nothing else delivers them here.
        Shadows.shadowOf(control).receiveResult(toDelete, Shadows.shadowOf(delete).getResultCode(), Shadows.shadowOf(delete).getResultIntent());
        // The count > 0 check ensures the list has actually reloaded, so a missing H001 row is not
        // just an empty list still loading.
        assertTrue(TestApp.waitFor(() -> list(control).getAdapter().getCount() > 0 && row(control, "H001") < 0, 10));
    }

    /** No control opens the hospital picker (the anaesthesia screen's 选择医院 stays hidden). */
    @Test
    public void selectedHospitalIsReturned() throws Exception {
        // The login only sets up the session. The intent it starts is left unread.
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // The picker is built without an intent and loads its hospital list on its own.
        SelectHospitalActivity select = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        ListView hospitals = select.findViewById(R.id.lv_select_hospital_list);
        assertTrue(TestApp.waitFor(() -> hospitals.getAdapter().getCount() > 0, 10));
        TestApp.tapRow(hospitals, 0);
        // The picked hospital comes back as the serializable extra "selectedHospital" in the
        // picker's result intent.
        SelectedHospital chosen = (SelectedHospital) Shadows.shadowOf(select).getResultIntent().getSerializableExtra("selectedHospital");
        assertTrue("H001".equals(chosen.getOrgCode()) && "zhangming".equals(chosen.getDataAccount()));
    }

    /**
     * Binding a found hospital with a password the app rejects as bad leads to the password
     * screen. After the change, the new hospital H002 appears in the bound list.
     */
    @Test
    public void bindFoundHospitalAfterPasswordChange() throws Exception {
        ActivityController<ControlHospitalActivity> controller = openControl("13800000002", "Nurse@2024");
        ControlHospitalActivity control = controller.get();
        assertTrue(TestApp.waitFor(() -> row(control, "addType") >= 0, 10));
        // The "addType" row opens the binding screen instead of a bound hospital.
        TestApp.tapRow(list(control), row(control, "addType"));
        AssociatedHospitalActivity associate = TestApp.open(TestApp.nextStarted(control));

        TestApp.tap(associate.findViewById(R.id.ll_search_hospital));
        Intent toSearch = TestApp.nextStarted(associate);
        ActivityController<SearchHospitalActivity> searchController = Robolectric.buildActivity(SearchHospitalActivity.class, toSearch);
        // The calling activity is set on the shadow before setup, so it is already in place while
        // the search screen is created.
        Shadows.shadowOf(searchController.get()).setCallingActivity(new ComponentName(associate, AssociatedHospitalActivity.class));
        SearchHospitalActivity search = searchController.setup().get();
        TestApp.type(search.findViewById(R.id.et_search_hospital), "县中心");
        ListView found = search.findViewById(R.id.lv_search_hospital);
        // The query 县中心 must match exactly one hospital before the row is tapped.
        assertTrue(TestApp.waitFor(() -> found.getAdapter().getCount() == 1, 10));
        TestApp.tapRow(found, 0);
        // The search result is delivered to the binding screen by hand, as an activity result for
        // the search intent.
        Shadows.shadowOf(associate).receiveResult(toSearch, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());

        TestApp.type(associate.findViewById(R.id.et_hospital_account), "wangqiang");
        TestApp.type(associate.findViewById(R.id.et_hospital_password), "111111");
        TestApp.tap(associate.findViewById(R.id.tv_btn_associated));
        // The positive button of the confirmation alert dialog goes ahead with binding wangqiang
        // with password 111111.
        TestApp.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The latest dialog may lack tv_dialog_content, so the view is null-checked before its
        // text is compared with password_is_bad.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null
                && control.getString(R.string.password_is_bad).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_content)).getText().toString()), 10));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));

        // Confirming that dialog makes the binding screen start the password screen. Only the new
        // password and its repeat are typed there.
        ModifyHospitalPasswordActivity modify = TestApp.open(TestApp.nextStarted(associate));
        TestApp.type(modify.findViewById(R.id.et_new_hospital_password), "Wang@2024");
        TestApp.type(modify.findViewById(R.id.et_repeat_hospital_password), "Wang@2024");
        TestApp.tap(modify.findViewById(R.id.tv_btn_submit));
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));

        // back on the bound list, which reloads when shown again
        controller.pause().resume();
        // H002 must show up after the reload.
        assertTrue(TestApp.waitFor(() -> row(control, "H002") >= 0, 10));
    }
}
