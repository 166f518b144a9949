/*
 * Robolectric tests that drive the doctor-order screens from the patient record, plus static
 * helpers that chain screens together. A flow taps a view and reads the Intent that tap started
 * (startedBy), then opens that Intent as the next Activity. Pickers go through choose, and
 * returnResult hands the picker's result code and Intent back to the screen that started it. That
 * screen gets the result only after the picker has finished. Saved data is checked by reading the
 * patient's orders back through CdrApi and taking the last element of the array.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.consultationadvice.ConsultationAdviceActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.fragment.medicalhistory.MedicalHistoryFragment;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DoctorOrderJobTest {
    /**
     * Writes one drug order: search by name, take the first drug, fill in frequency, usage,
     * pharmacy and type through pickers, turn on skin test, then submit from the confirm list.
     */
    @Test
    public void writtenOrderIsSavedForThePatient() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // The patient number is kept so the saved orders can be fetched for this same patient at
        // the end.
        String patientNo = PatientListJobTest.focusFirstPatient(main).getPatientNo();

        // the record's orders: the header's button opens the confirm list; "add" opens the order screen
        Activity record = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_ADVICE"));
        // The inner click opens the confirm list from the header; the outer click opens the order
        // screen from that list's add button.
        Activity advice = click(click(record, R.id.iv_basehead_right), R.id.tv_confirm_advice_add);
        Activity search = click(advice, R.id.tv_search_advice);
        TestApp.type(search.findViewById(R.id.et_search_advice), "阿司");
        // The Intent is kept rather than opened through click, because returnResult needs the very
        // Intent the search screen started.
        Intent createIntent = pickStarting(search, R.id.lv_advice_drug, 0);
        Activity create = TestApp.open(createIntent);

        // A null search id means no search is typed, and the 0 passed as the search text is then
        // ignored.
        choose(create, R.id.ll_advice_frequency, null, 0, R.id.gv_search_result, 1);          // bid 每日两次
        choose(create, R.id.ll_advice_usage, R.id.et_search_usage, "口服", R.id.lv_search_usage, 0);
        choose(create, R.id.ll_advice_drug_room, null, 0, R.id.lv_advice_drug_room, 0);       // 住院西药房
        choose(create, R.id.ll_change_advice_type, null, 0, R.id.gv_advice_type, 1);          // temporary: 自备药
        // This one tap is what makes skinTest read "1" in the saved order.
        TestApp.tap(create.findViewById(R.id.ll_skin_test));
        TestApp.tap(create.findViewById(R.id.tv_add_advice));
        // returnResult asserts that create is finishing, so it must come after tv_add_advice has
        // closed that screen.
        returnResult(search, createIntent, create);

        Activity confirmOrders = click(search, R.id.float_add_advice);
        TestApp.tap(confirmOrders.findViewById(R.id.btn_confirm_advice_submit));
        assertTrue(confirmOrders.isFinishing());

        JsonArray saved = savedOrders(patientNo);
        // The newest order is expected at the end of the array; an empty array would make get(-1)
        // throw.
        JsonObject order = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("阿司匹林肠溶片", order.get("drugName").getAsString());
        assertEquals("每日两次", order.get("orderFrequence").getAsString());
        assertEquals("口服", order.get("usage").getAsString());
        assertEquals("住院西药房", order.get("drugDept").getAsString());
        assertEquals("100", order.get("onceDosage").getAsString());
        assertEquals("自备药", order.get("orderType").getAsString());
        assertEquals("1", order.get("skinTest").getAsString());
    }

    /** From the record's orders: an other order keeps its class and chosen type, a 描述医嘱 its term's name, and the orders opened again list it. */
    @Test
    public void otherOrderCarriesItsClassTypeAndSearchedFrequency() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        String patientNo = PatientListJobTest.focusFirstPatient(main).getPatientNo();
        Activity record = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_ADVICE"));
        // Three clicks in a row: the confirm list, then the order screen, then the other-order
        // form.
        Activity others = click(click(click(record, R.id.iv_basehead_right), R.id.tv_confirm_advice_add), R.id.ll_other_advice);
        choose(others, R.id.ll_select_advice_type, null, 0, R.id.gv_advice_class, 3);          // temporary: 检查
        choose(others, R.id.ll_select_other_advice_type, null, 0, R.id.gv_advice_type, 2);     // temporary: 出院带药
        assertEquals("出院带药", ((TextView) others.findViewById(R.id.tv_advice_type_name)).getText().toString());
        TestApp.type(others.findViewById(R.id.et_advice_name), "头颅MRI平扫");

        // The frequency screen is opened by hand and not through choose, because it has its own
        // search picker that must run and return before the screen hands back.
        Intent frequencyIntent = startedBy(others, R.id.ll_advice_frequency);
        Activity frequencies = TestApp.open(frequencyIntent);
        choose(frequencies, R.id.ll_search_advice_frequency, R.id.et_search_frequency, "立即", R.id.lv_search_frequency, 0);
        returnResult(others, frequencyIntent, frequencies);
        // tv_add_advice opens the confirm list, and submit is tapped on it straight away without
        // keeping that screen.
        TestApp.tap(click(others, R.id.tv_add_advice).findViewById(R.id.btn_confirm_advice_submit));

        JsonArray saved = savedOrders(patientNo);
        JsonObject order = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("头颅MRI平扫", order.get("drugName").getAsString());
        assertEquals("出院带药", order.get("orderType").getAsString());
        assertEquals("检查", order.get("drugType").getAsString());
        assertEquals("立即", order.get("orderFrequence").getAsString());
        assertEquals("2", order.get("orderFlag").getAsString());
        // a temporary 描述医嘱 is named and saved so
        choose(others, R.id.ll_select_advice_type, null, 0, R.id.gv_advice_class, 4);          // temporary: 描述医嘱
        assertEquals("嘱托临嘱", ((TextView) others.findViewById(R.id.tv_advice_type_name)).getText().toString());
        TestApp.type(others.findViewById(R.id.et_advice_name), "卧床休息");
        TestApp.tap(click(others, R.id.tv_add_advice).findViewById(R.id.btn_confirm_advice_submit));
        saved = savedOrders(patientNo);
        order = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("卧床休息", order.get("drugName").getAsString());
        assertEquals("嘱托临嘱", order.get("orderType").getAsString());
        assertEquals("2", order.get("orderFlag").getAsString());

        // back on the home tab: refresh, open the orders again; the first tab lists the temporary orders
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MedicalHistoryFragment) TestApp.tap(fragment.getView().findViewById(R.id.iv_basehead_refresh));
        }
        Activity reopened = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_ADVICE"));
        View tab = reopened.findViewById(R.id.tv_all_temp_advice_tab);
        // Waits up to 15 seconds for the tab to get a click listener; before that, a tap on it
        // would do nothing.
        assertTrue(TestApp.waitFor(tab::hasOnClickListeners, 15));
        TestApp.tap(tab);
        ViewPager pages = reopened.findViewById(R.id.doctor_advice_viewpager);
        ExpandableListView orders = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView().findViewById(R.id.elv_advice_all_long);
        List<String> names = new ArrayList<>();
        // An ExpandableListView holds child views only for visible rows, so each position is
        // scrolled to first and the looper is idled so layout runs.
        for (int position = 0; position < orders.getCount(); position++) {   // each row as the list shows it, scrolled to
            orders.setSelection(position);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The child index is relative to the first visible row, so position 5 with row 3 on
            // top is child 2; rows without the name view are skipped.
            TextView name = orders.getChildAt(position - orders.getFirstVisiblePosition()).findViewById(R.id.tv_item_advice_all_long_name);
            if (name != null) names.add(name.getText().toString());
        }
        // The message lists every name found, so a failure shows what the list actually held.
        assertTrue(names.toString(), names.contains("头颅MRI平扫"));
    }

    /** A consultation order's frequency is picked from the server's list (the screen's fallback list starts with Q6H). */
    @Test
    public void consultationOrderFrequencyIsPickedFromTheServersList() throws Exception {
        // Only starts the app, with no login, since the screen below is built directly.
        TestApp.start();
        // opened directly: nothing in the app opens the consultation order list
        Activity advices = Robolectric.buildActivity(ConsultationAdviceActivity.class).setup().get();
        Activity create = click(advices, R.id.btn_add_advice);
        Intent selectIntent = startedBy(create, R.id.ll_advice_frequency);
        Activity select = TestApp.open(selectIntent);
        ListView list = select.findViewById(R.id.lv_advice_frequency_select);
        // The frequency list fills from the server, so this waits up to 10 seconds for at least
        // one row.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0, 10));
        pick(select, R.id.lv_advice_frequency_select, 0);
        returnResult(create, selectIntent, select);
        // QD is the first entry of the server's list; a first row of Q6H would mean the fallback
        // list was used.
        assertEquals("QD", ((TextView) create.findViewById(R.id.tv_advice_frequency_code)).getText().toString());
    }

    /** The orders the hospital holds for the patient, as the app reads them. */
    static JsonArray savedOrders(String patientNo) {
        // A one-element array lets the anonymous callback store its result where the method can
        // return it.
        JsonArray[] saved = new JsonArray[1];
        new CdrApi().getOrders(patientNo, "1", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Gson turns the result object into a JSON tree; getAsJsonArray throws if that
                // tree is not an array.
                saved[0] = new Gson().toJsonTree(result).getAsJsonArray();
            }

            @Override
            public void onMessage(String message) {
            }
        });
        // The array is read as soon as getOrders returns, so it holds the orders only if the
        // callback already ran; otherwise it is null.
        return saved[0];
    }

    /** Logs in and makes the patient the focus patient of the user's first hospital (H001), as choosing it on the patient list does. */
    @SuppressWarnings("unchecked")
    static NewHospitalBean focus(String patientNo, String sno, String name, String treatType) throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        List<NewHospitalBean>[] hospitals = new List[1];
        // The hospital accounts load through a callback, so the list is stored in a one-element
        // array and polled below.
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                hospitals[0] = (List<NewHospitalBean>) result;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        // Waits up to 10 seconds for the accounts; get(0) below then takes the first hospital.
        assertTrue(TestApp.waitFor(() -> hospitals[0] != null, 10));
        NewHospitalBean hospital = hospitals[0].get(0);
        PatientBean patient = new PatientBean();
        patient.setPatientNo(patientNo);
        patient.setPatientSno(sno);
        patient.setPatientName(name);
        patient.setTreatType(treatType);
        patient.setDeptName("内科一病区");
        // Both caches are cleared before the new focus patient is set and saved.
        FocusPatientCache.clear();
        SessionCache.reset();
        hospital.setFocusPatient(patient);
        hospital.setIsSelected(true);
        DaoManager.getInstance().getHospitalDao().save(hospital);
        // The patient is written to prefs under "patientBean" as well as to the hospital stored in
        // the DAO.
        JsonBeanParser.saveObjectToPrefs("patientBean", patient);
        return hospital;
    }

    /** Taps the main screen's tab at this index (its page slides in before the next view on it is tapped). */
    static void tab(MainActivity main, int index) {
        // The click goes to the custom view's parent, the tab view itself, and not to the custom
        // view.
        TestApp.tap((View) ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(index).getCustomView().getParent());
    }

    /** Clicks the view and opens the screen that the click started. */
    static Activity click(Activity screen, int viewId) throws Exception {
        return TestApp.open(startedBy(screen, viewId));
    }

    static Intent startedBy(Activity screen, int viewId) {
        TestApp.tap(screen.findViewById(viewId));
        // nextStarted returns the Intent that the tap on this screen started.
        return TestApp.nextStarted(screen);
    }

    static Intent pickStarting(Activity screen, int listId, int position) {
        pick(screen, listId, position);
        return TestApp.nextStarted(screen);
    }

    static void pick(Activity screen, int listId, int position) {
        TestApp.tapRow(screen.findViewById(listId), position);
    }

    /** Opens a picker from the form, optionally types a search, picks an item and hands the pick back. */
    static void choose(Activity form, int openId, Integer searchId, Object search, int listId, int position) throws Exception {
        Intent pickerIntent = startedBy(form, openId);
        Activity picker = TestApp.open(pickerIntent);
        // The search object is cast to String only when a search box id is given.
        if (searchId != null) TestApp.type(picker.findViewById(searchId), (String) search);
        pick(picker, listId, position);
        returnResult(form, pickerIntent, picker);
    }

    /** Delivers the result a finished screen set to the screen that started it for a result. */
    static void returnResult(Activity caller, Intent started, Activity finished) {
        // The finished check makes sure the screen has set its result and closed before that
        // result is delivered.
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(finished);
        // receiveResult passes the result to the caller as if it came back for the request made
        // with this Intent.
        Shadows.shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }
}
