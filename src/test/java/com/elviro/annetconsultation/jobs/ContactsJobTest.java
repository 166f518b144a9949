/*
 * Exercises the address book and doctor union screens through Robolectric with two seeded
 * accounts: the user behind TestApp.PHONE and the NURSE account, swapped with TestApp.switchUser.
 * The friend test carries one request across both accounts in order. One finds the other by phone
 * and sends a request; she accepts from 新的朋友; the IM friend list is read back; and each side's
 * contact rows are checked for their notice dots. contactRow finds a contact's shown row, and
 * shownImages counts the displayed drawables. The remaining tests search hospital colleagues and
 * filter the doctor union by region and by title.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultationszxyyl.R;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    /**
     * The second account, which receives the friend request.
     */
    private static final String NURSE = "13800000002", NURSE_PASSWORD = "Nurse@2024";

    /** The Messages tab's address book, on its tab at a position (好友, 群聊, 医院联系人). */
    private static Activity addressBook(int tab) throws Exception {
        // messagesTab yields the main screen on its Messages tab, where the address book icon
        // starts the book.
        MainActivity main = SystemMessagesJobTest.messagesTab();
        TestApp.tap(main.findViewById(R.id.iv_messages_address_book));
        Activity book = TestApp.open(TestApp.nextStarted(main));
        // A TabLayout's first child holds the tab views, so the index picks which child of that
        // strip is tapped.
        TestApp.tap(((ViewGroup) ((ViewGroup) book.findViewById(R.id.tb_address_book_tab)).getChildAt(0)).getChildAt(tab));
        return book;
    }

    /** Signs out as a user does before another signs in on the phone: Mine tab, 设置, 退出登录. */
    private static void signOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (TestApp.nextStarted(main) != null) ;
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // The custom view sits inside the tab's own view, which handles the click, so its parent
        // is tapped.
        TestApp.tap((View) tabs.getTabAt(3).getCustomView().getParent());
        TestApp.tap(main.findViewById(R.id.my_info_setting));
        Activity settings = TestApp.open(TestApp.nextStarted(main));
        // Signs the current account out through the same screens a user would, before the other
        // account signs in.
        TestApp.tap(settings.findViewById(R.id.btn_account_logout));
    }

    @Test
    public void friendRequestByPhoneIsAccepted() throws Exception {
        assertTrue(TestApp.switchUser(NURSE, NURSE_PASSWORD)); // once signed in, she confirms who may add her
        signOut();
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        TestApp.type(add.findViewById(R.id.et_phone), NURSE);
        TestApp.tap(add.findViewById(R.id.rl_result));
        // This wait is only a delay until the search starts a screen and is not asserted; the
        // intent is taken on the next line.
        TestApp.waitFor(() -> Shadows.shadowOf(add).peekNextStartedActivity() != null, 10);
        Intent found = TestApp.nextStarted(add);
        // The found user arrives as a serializable extra and is wrapped in DetailUserBean; 10002
        // is the NURSE account's user id.
        assertEquals("10002", new DetailUserBean(found.getSerializableExtra("user")).getUserId());
        // her details screen hands her on to the verification screen ("添加到通讯录"), which sends the request
        UserDetailActivity detail = TestApp.open(found);
        TestApp.tap(detail.findViewById(R.id.btn_add_to_address_book));
        TestFriendActivity verify = TestApp.open(TestApp.nextStarted(detail));
        // The header's right text sends the verification request.
        TestApp.tap(verify.findViewById(R.id.tv_basehead_right_text));

        // she opens 新的朋友 from her address book and accepts
        assertTrue(TestApp.switchUser(NURSE, NURSE_PASSWORD));
        Activity book = addressBook(0);
        // NewFriends is the id of the entry that opens the request list, looked up like any
        // contact.
        ChatJobTest.tapContact(book.findViewById(R.id.edlv), "NewFriends");
        NewFriendActivity requests = TestApp.open(TestApp.nextStarted(book));
        ListView list = requests.findViewById(R.id.lv_new_friend);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0, 10);
        // Exactly one request is expected: the one just sent.
        assertEquals(1, list.getAdapter().getCount());
        TextView accept = ChatJobTest.shownRow(list, 0).findViewById(R.id.tv_receive_state);
        // Before the tap, the row's state text is the receive_str label, showing that the request
        // is still waiting to be accepted.
        assertEquals(requests.getString(R.string.receive_str), accept.getText().toString());
        TestApp.tap(accept);
        // accepted: he is now her friend in the IM friend list
        List<String> friends = new java.util.ArrayList<>();
        // The callback fills friends asynchronously. onError adds nothing, so a failure leaves the
        // list empty and the assertion below fails.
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
        // Compared with a one-element list, so any extra friend fails the test as well.
        assertEquals(java.util.Collections.singletonList("10001"), friends);

        // her own acceptance lights no 新的好友 dot; his row, with nothing unread, shows no dot either
        requests.finish();
        ExpandableListView contacts = addressBook(0).findViewById(R.id.edlv);
        assertFalse(contactRow(contacts, "NewFriends").findViewById(R.id.iv_item_new_friend_notice).isShown());
        View row = contactRow(contacts, "10001");
        assertFalse(row.findViewById(R.id.iv_item_new_friend_notice).isShown());
        TestApp.tap(row.findViewById(R.id.ll_net_friend_item));
        Intent[] profile = new Intent[1];
        // The contact list's context is the address book activity, whose next started intent is
        // the profile screen.
        assertTrue(TestApp.waitFor(() -> (profile[0] = TestApp.nextStarted((Activity) contacts.getContext())) != null, 10));
        View screen = TestApp.<UserDetailActivity>open(profile[0]).getWindow().getDecorView();
        // Counts across the profile window's whole view tree: exactly one shown back icon and
        // exactly one shown more icon, so a duplicated header would fail.
        assertEquals(1, shownImages(screen, R.drawable.annet_nav_back_black));
        assertEquals(1, shownImages(screen, R.drawable.annet_nav_more_grey));

        // he, the requester, is told: his 新的好友 row shows the dot
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        ExpandableListView his = addressBook(0).findViewById(R.id.edlv);
        // The requester's dot may arrive only after he signs in, so it is polled.
        assertTrue(TestApp.waitFor(() -> contactRow(his, "NewFriends").findViewById(R.id.iv_item_new_friend_notice).isShown(), 10));
    }

    /** The shown row of a contact list for a user id. */
    private static View contactRow(ExpandableListView list, String userId) {
        // Walks every group and every child, casting each child to UserBaseInfoBean. On a match,
        // the (group, child) pair is packed, turned into a flat list position and passed to
        // shownRow.
        ExpandableListAdapter contacts = list.getExpandableListAdapter();
        for (int g = 0; g < contacts.getGroupCount(); g++) {
            for (int c = 0; c < contacts.getChildrenCount(g); c++) {
                if (userId.equals(((UserBaseInfoBean) contacts.getChild(g, c)).getUserId())) {
                    return ChatJobTest.shownRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                }
            }
        }
        // If no child in any group has the id, the calling test fails with this message.
        throw new AssertionError("no contact " + userId);
    }

    /** How many images shown in the view show this picture. */
    private static int shownImages(View view, int picture) {
        // An image counts when it is shown, holds a drawable, and that drawable was created from
        // the given resource id as recorded by Robolectric's shadow; an image with no drawable
        // counts zero.
        int n = view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == picture ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += shownImages(((ViewGroup) view).getChildAt(i), picture);
        }
        return n;
    }

    /** In a hospital's contact list, searching a name finds that colleague. */
    @Test
    public void colleagueIsFoundInHospitalContacts() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        Activity book = addressBook(2);
        // The top bar's left icon must sit below the status bar.
        ProfileJobTest.belowStatusBar(book.findViewById(R.id.iv_top_bar_left));
        ListView hospitals = book.findViewById(R.id.lv_org_select);
        assertTrue(TestApp.waitFor(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() > 0, 10));
        // Tapping the first hospital opens its contacts in a new screen.
        TestApp.tapRow(hospitals, 0);
        Activity colleagues = TestApp.open(TestApp.nextStarted(book));
        android.support.v7.widget.RecyclerView rows = colleagues.findViewById(R.id.rv_friends_list);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 0, 10));
        TestApp.tap(colleagues.findViewById(R.id.ll_contacts_search));
        Activity search = TestApp.open(TestApp.nextStarted(colleagues));
        // Typing one character filters the hospital's contacts, and exactly one match, user 10002,
        // is expected.
        TestApp.type(search.findViewById(R.id.et_search_org), "李");
        ListView found = search.findViewById(R.id.lv_search_org);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("10002", ((OrgFriendBean) found.getAdapter().getItem(0)).getUserId());
    }

    /** The doctor union's region filter lists the provinces, and a province its cities. */
    @Test
    public void regionFilterListsProvincesAndCities() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        DoctorUnionActivity union = Robolectric.buildActivity(DoctorUnionActivity.class).setup().get();
        TestApp.tap(union.findViewById(R.id.ll_docotr_union_region));
        Activity filter = TestApp.open(TestApp.nextStarted(union));
        ListView provinces = filter.findViewById(R.id.lv_filter_province);
        // The province is read at adapter position 1, not 0.
        assertEquals("广东", ((ProvinceBean) provinces.getAdapter().getItem(1)).getProvinceName());
        TestApp.tapRow(provinces, 1);
        ListView cities = filter.findViewById(R.id.lv_filter_city);
        // Tapping a province fills the city list on the same screen, which then holds 3 cities
        // with 深圳 at position 1.
        assertEquals(3, cities.getAdapter().getCount());
        assertEquals("深圳", cities.getAdapter().getItem(1));
    }

    /** Picking 主治医师 in the doctor union's title filter and confirming lists only the attending doctors. */
    @Test
    public void titleFilterNarrowsDoctorUnion() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        DoctorUnionActivity union = Robolectric.buildActivity(DoctorUnionActivity.class).setup().get();
        ListView doctors = union.findViewById(R.id.lv_docor_union_list);
        // Two doctors before filtering, so the drop to one below is the filter's effect.
        assertTrue(TestApp.waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 2, 10));
        TestApp.tap(union.findViewById(R.id.ll_docotr_union_professional));
        // The title filter opens as a popup window, reached through the application's shadow
        // rather than a started activity.
        View popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestApp.tap(popup.findViewById(R.id.tv_filter_doctor_indications_director));
        TestApp.tap(popup.findViewById(R.id.tv_filter_doctor_ok));
        assertTrue(TestApp.waitFor(() -> doctors.getAdapter().getCount() == 1, 10));
        // getChildAt(0) is the first attached row, which is adapter position 0 while the list is
        // scrolled to its top.
        assertEquals("张明", ((TextView) doctors.getChildAt(0).findViewById(R.id.tv_doctor_union_name)).getText().toString());
    }
}
