package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ProvinceBean;
import com.elviro.annetconsultation.activity.AddFriendActivity;
import com.elviro.annetconsultation.activity.DoctorUnionActivity;
import com.elviro.annetconsultation.activity.NewFriendActivity;
import com.elviro.annetconsultation.activity.TestFriendActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.DetailUserBean;
import com.elviro.annetconsultationszxyyl.R;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private static final String NURSE = "13800000002", NURSE_PASSWORD = "Nurse@2024";

    @Test
    public void friendRequestByPhoneIsAccepted() throws Exception {
        assertTrue(TestApp.switchUser(NURSE, NURSE_PASSWORD)); // once signed in, she confirms who may add her
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_phone)).setText(NURSE);
        add.findViewById(R.id.rl_result).performClick();
        TestApp.waitFor(() -> Shadows.shadowOf(add).peekNextStartedActivity() != null, 10);
        Intent detail = TestApp.nextStarted(add);
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailUserBean found = new DetailUserBean(detail.getSerializableExtra("user"));
        assertEquals("10002", found.getUserId());
        // her details screen hands her on to the verification screen ("添加到通讯录")
        TestFriendActivity verify = Robolectric.buildActivity(TestFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestFriendActivity.class).putExtra("user", found)).setup().get();
        verify.findViewById(R.id.tv_basehead_right_text).performClick();

        assertTrue(TestApp.switchUser(NURSE, NURSE_PASSWORD));
        NewFriendActivity requests = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        ListView list = requests.findViewById(R.id.lv_new_friend);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0, 10);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView accept = list.getChildAt(0).findViewById(R.id.tv_receive_state);
        assertEquals(requests.getString(R.string.receive_str), accept.getText().toString());
        accept.performClick();
        // accepted: he is now her friend in the IM friend list
        List<String> friends = new java.util.ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                for (TIMUserProfile profile : profiles) friends.add(profile.getIdentifier());
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        TestApp.waitFor(() -> !friends.isEmpty(), 5);
        assertEquals(java.util.Collections.singletonList("10001"), friends);
    }

    /** In a hospital's contact list, searching a name finds that colleague. */
    @Test
    public void colleagueIsFoundInHospitalContacts() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(1).select();
        main.findViewById(R.id.iv_messages_address_book).performClick();
        Activity book = TestApp.open(TestApp.nextStarted(main));
        ListView hospitals = book.findViewById(R.id.lv_org_select);
        assertTrue(TestApp.waitFor(() -> hospitals.getAdapter().getCount() > 0, 10));
        hospitals.performItemClick(null, 0, 0);
        Activity colleagues = TestApp.open(TestApp.nextStarted(book));
        android.support.v7.widget.RecyclerView rows = colleagues.findViewById(R.id.rv_friends_list);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 0, 10));
        colleagues.findViewById(R.id.ll_contacts_search).performClick();
        Activity search = TestApp.open(TestApp.nextStarted(colleagues));
        ((EditText) search.findViewById(R.id.et_search_org)).setText("李");
        ListView found = search.findViewById(R.id.lv_search_org);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("10002", ((OrgFriendBean) found.getAdapter().getItem(0)).getUserId());
    }

    /** The doctor union's region filter lists the provinces, and a province its cities. */
    @Test
    public void regionFilterListsProvincesAndCities() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        DoctorUnionActivity union = Robolectric.buildActivity(DoctorUnionActivity.class).setup().get();
        union.findViewById(R.id.ll_docotr_union_region).performClick();
        Activity filter = TestApp.open(TestApp.nextStarted(union));
        ListView provinces = filter.findViewById(R.id.lv_filter_province);
        assertEquals("广东", ((ProvinceBean) provinces.getAdapter().getItem(1)).getProvinceName());
        provinces.performItemClick(null, 1, 1);
        ListView cities = filter.findViewById(R.id.lv_filter_city);
        assertEquals(3, cities.getAdapter().getCount());
        assertEquals("深圳", cities.getAdapter().getItem(1));
    }
}
