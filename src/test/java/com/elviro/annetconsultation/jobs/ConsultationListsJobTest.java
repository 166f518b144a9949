/*
 * Checks the consultation and referral lists as they appear on screen: the contents loaded from
 * the server, where state rings sit, tab marks and unread badges. Static helpers do the checks:
 * firstOf finds the first item of a type in a ListView adapter, rings counts shown RingView
 * widgets in a view tree, and ringBesideTitle and inTab compare global visible rectangles. Tests
 * sign in through TestApp, reach screens by following started intents, and poll with
 * TestApp.waitFor because the lists fill asynchronously. The unread test books a consultation,
 * sends a group message as another member, then signs back in to see the count.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.TansconsultationListActivity;
import com.elviro.annetconsultation.activity.consultlist.ConsultListActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.ReferralManager;
import com.elviro.annetconsultation.view.RingView;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMConversationType;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConsultationListsJobTest {
    /**
     * Scans the adapter from position 0 and returns the first item of the given type, skipping
     * items of other types; returns null when nothing matches or the adapter is empty.
     */
    private static Object firstOf(ListAdapter adapter, Class<?> type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) return adapter.getItem(i);
        }
        return null;
    }

    /** The row shows one ring, beside its title, with its item's state word. */
    private static void ringBesideTitle(View row, int ringId, int titleId, String word) {
        View ring = row.findViewById(ringId), title = row.findViewById(titleId);
        TestApp.seen(ring, true);
        TestApp.seen(title, true);
        assertEquals(word, ((TextView) ring).getText().toString());
        // Counting from the row root catches a second ring anywhere in the row, which the id
        // lookup above would not.
        assertEquals("rings in the row", 1, rings(row));
        Rect r = new Rect(), t = new Rect();
        ring.getGlobalVisibleRect(r);
        title.getGlobalVisibleRect(t);
        // Beside means the ring ends at or before the title's left edge and the title's vertical
        // centre lies strictly inside the ring's vertical span. For a ring from top 10 to bottom
        // 50, a title centred at 30 passes and one centred at 50 fails.
        assertTrue("ring not beside the title", r.right <= t.left && t.centerY() > r.top && t.centerY() < r.bottom);
    }

    /** A tab's shown bar or dot stands within its own tab, which takes half the window's width. */
    private static void inTab(View mark, View tab) {
        TestApp.seen(mark, false);
        Rect m = new Rect(), t = new Rect();
        mark.getGlobalVisibleRect(m);
        tab.getGlobalVisibleRect(t);
        // The mark's rectangle must lie wholly inside the tab's, and the tab may be at most half
        // the root width by integer division. In a 1080-wide window a 540-wide tab passes and a
        // 541-wide tab fails.
        assertTrue("mark not within its own tab", t.contains(m) && t.width() <= tab.getRootView().getWidth() / 2);
    }

    private static int rings(View view) {
        // A RingView counts only while shown, so hidden rings are ignored; the children of any
        // ViewGroup are walked recursively and their counts summed.
        int n = view instanceof RingView && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += rings(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    /** The medical consult list shows the server's articles; tapping the first hands it back. */
    @Test
    public void medicalConsultListShowsArticles() throws Exception {
        TestApp.start();
        // Opened directly from an intent rather than through the home screen; TestApp.start()
        // comes first, with no login.
        ConsultListActivity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ConsultListActivity.class));
        ListView list = screen.findViewById(R.id.lv_consults);
        // Waits for a ConsultBean item, not just a non-empty adapter, so items of other types do
        // not satisfy it.
        assertTrue(TestApp.waitFor(() -> firstOf(list.getAdapter(), ConsultBean.class) != null, 10));
        TestApp.tapRow(list, 0);
        // Tapping a row sets the activity's result, and the result intent's "consultBean" extra
        // carries the tapped article.
        assertEquals("急性胸痛的鉴别诊断", ((ConsultBean) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("consultBean")).getTitle());
    }

    /** The home tab's consultation card lists the patient's consultations, and its 转诊记录 tab the referrals; unread messages are counted. */
    @Test
    public void patientListShowsItsConsultationsAndReferrals() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        // openSection returns the intent the home screen starts for this section key; opening it
        // yields the patient's consultation list.
        PatientConsultationListActivity screen = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_CON_TRAN"));
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        // View type 0 marks a consultation row, so the wait requires both a loaded list and the
        // consultation tab's contents.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemViewType(0) == 0, 10));
        View row = TestApp.row(list, 0);
        ringBesideTitle(row, R.id.tv_consultation_state, R.id.tv_consultation_member, "已预约"); // the seed's state 1
        // Fails if the row layout stretches to the full window height or beyond.
        assertTrue("row taller than the window", row.getHeight() < row.getRootView().getHeight());
        // nothing is unread in either list: neither tab shows a dot
        assertFalse(screen.findViewById(R.id.iv_news_consultation_no_read).isShown());
        assertFalse(screen.findViewById(R.id.iv_news_trans_no_read).isShown());
        // Switching to the referral tab: its tip bar must sit within that tab, and the list
        // refills with view type 1 rows.
        TestApp.tap(screen.findViewById(R.id.ll_trans_consultation_record));
        inTab(screen.findViewById(R.id.tv_tab_right_tip), screen.findViewById(R.id.ll_trans_consultation_record));
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0
                && list.getAdapter().getItemViewType(0) == 1, 10));
        View referral = TestApp.row(list, 0);
        ringBesideTitle(referral, R.id.tv_trans_consultation_state, R.id.tv_trans_consultation_member, "申请中"); // state 0
        assertTrue("row taller than the window", referral.getHeight() < referral.getRootView().getHeight());

        // a member writes in the chat of a consultation booked for the patient: its row shows the count in a badge
        TestApp.tap(main.findViewById(R.id.tv_launched_consultation)); // 发起会诊 on the home tab
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(main)) != null, 15));
        ReservationConsultationActivity booking = TestApp.open(next[0]);
        while (TestApp.nextStarted(booking) != null) ;
        BookConsultationJobTest.pickFromCentre(booking, false);
        TestApp.tap(booking.findViewById(R.id.ll_pay_button));
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(booking)) != null, 15)); // its chat
        // The booked consultation's chat session id names the IM group that the message is sent
        // to.
        String session = ((Consultation) next[0].getSerializableExtra("consultation")).getSessionId();
        TIMTextElem text = new TIMTextElem();
        text.setText("收到，明早看病人");
        // Sent as user 10002 into that group, so the doctor signed in below has one unread message
        // there.
        SystemMessagesJobTest.send(TIMConversationType.Group, "10002", session, text); // the member 李华, on her phone

        // switchUser returns whether the switch succeeded; a fresh MainActivity is then built and
        // its startup intents are drained before the section is opened again.
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (TestApp.nextStarted(home) != null) ;
        PatientConsultationListActivity unread = TestApp.open(PatientRecordJobTest.openSection(home, "MEDICAL_CON_TRAN"));
        View dot = unread.findViewById(R.id.iv_news_consultation_no_read);
        // The tab dot appears only once the unread state has loaded, so it is polled.
        assertTrue(TestApp.waitFor(dot::isShown, 10)); // the consultation tab is marked
        TestApp.seen(dot, true);
        inTab(dot, unread.findViewById(R.id.ll_consultation_record));
        RecyclerView rows = unread.findViewById(R.id.swipe_target);
        // row is reused here. The loop stops at the first row whose count badge is shown, and row
        // stays null if no row shows one.
        row = null;
        for (int i = 0; i < rows.getAdapter().getItemCount() && row == null; i++) {
            if (TestApp.row(rows, i).findViewById(R.id.tv_consultation_new_nums).isShown()) row = TestApp.row(rows, i);
        }
        assertNotNull("no row shows a count", row);
        TextView badge = row.findViewById(R.id.tv_consultation_new_nums);
        TestApp.seen(badge, true);
        // Exactly one message was sent, so the badge reads 1.
        assertEquals("1", badge.getText().toString());
        // The badge must be strictly narrower than a quarter of the row. In a 1080-wide row, 1080
        // / 4 = 270, so a 269-wide badge passes and a 270-wide one fails.
        assertTrue("the count is a banner", badge.getWidth() < row.getWidth() / 4);
    }

    /**
     * The referral list opens on referrals sent to the signed-in doctor's hospital, while its
     * apply tab ends with no referral at all.
     */
    @Test
    public void transferListShowsReferralsToMyHospital() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        TansconsultationListActivity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), TansconsultationListActivity.class));
        ListView list = screen.findViewById(R.id.lv_consultation_list);
        assertTrue(TestApp.waitFor(() -> firstOf(list.getAdapter(), Consultation.class) != null, 10));
        // Checks the title of the first Consultation wherever it sits in the adapter.
        assertEquals("王建国的转诊", ((Consultation) firstOf(list.getAdapter(), Consultation.class)).getTitle());
        // getChildAt takes an index among the attached child views, so adapter position 1 becomes
        // a child index by subtracting the first visible position; with position 0 at the top,
        // that is child 1.
        ringBesideTitle(list.getChildAt(1 - list.getFirstVisiblePosition()), R.id.tv_consultation_state, R.id.tv_consultation_member, "申请中");
        TestApp.tap(screen.findViewById(R.id.ll_apply_transfer));
        inTab(screen.findViewById(R.id.tv_apply_transfer), screen.findViewById(R.id.ll_apply_transfer));
        // After the switch, the adapter must hold no Consultation at all.
        assertTrue(TestApp.waitFor(() -> firstOf(list.getAdapter(), Consultation.class) == null, 10));
    }

    /** A referral I applied for: its row opens the referral's chat, a long press and confirm deletes it. */
    @Test
    public void transferRowOpensChatAndLongPressDeletesIt() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        Consultation applied = new Consultation();
        // Applicant 10001 is the user signed in above, so the referral belongs on the apply tab
        // checked below.
        applied.setApplicant("10001");
        applied.setPatientName("赵秀英");
        String[] created = new String[1];
        // The created id comes back through onResult. onMessage is left empty, so a failure only
        // shows as the timeout below.
        ReferralManager.getInstance().createReferral(applied, new ResultCallback() {
            @Override
            public void onResult(Object referralId) {
                created[0] = (String) referralId;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        assertTrue(TestApp.waitFor(() -> created[0] != null, 10));
        TansconsultationListActivity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), TansconsultationListActivity.class));
        ListView list = screen.findViewById(R.id.lv_consultation_list);
        assertTrue(TestApp.waitFor(() -> firstOf(list.getAdapter(), Consultation.class) != null, 10));
        TestApp.tap(screen.findViewById(R.id.ll_apply_transfer));
        // The count of two, together with the first Consultation's title, shows that the apply tab
        // now holds the new referral.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 2
                && "赵秀英的转诊".equals(((Consultation) firstOf(list.getAdapter(), Consultation.class)).getTitle()), 10));
        TestApp.tapRow(list, 1);
        Intent[] chat = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (chat[0] = TestApp.nextStarted(screen)) != null, 10));
        // The chat intent's consultation carries the referral id that createReferral returned.
        assertEquals(created[0], ((Consultation) chat[0].getSerializableExtra("consultation")).getTransConsultationId());
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        ringBesideTitle(row, R.id.tv_consultation_state, R.id.tv_consultation_member, "申请中"); // created with state 0
        assertTrue("row taller than the window", row.getHeight() < row.getRootView().getHeight());
        // The touch point is the row's centre in list coordinates: x is half the row width, y is
        // the row's top plus half its height.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        TestApp.touch(list, MotionEvent.ACTION_DOWN, x, y); // held down: a long press
        // Advancing the main looper by a second between down and up passes the platform's
        // long-press timeout, so the list's long click fires and shows the confirm dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.touch(list, MotionEvent.ACTION_UP, x, y);
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        // Checked right after confirming: the row is expected to leave the adapter at once.
        assertNull(firstOf(list.getAdapter(), Consultation.class));
        boolean[] deleted = new boolean[1];   // the server's answer to the delete may come after a reload's
        for (int i = 0; i < 10 && !deleted[0]; i++) {
            // A message from the lookup means the referral is gone. Each round waits up to 1 for
            // it, over ten rounds at most.
            ReferralManager.getInstance().getReferralInfo(created[0], new ResultCallback() {
                @Override
                public void onResult(Object referral) {
                }

                @Override
                public void onMessage(String message) {
                    deleted[0] = true;
                }
            });
            TestApp.waitFor(() -> deleted[0], 1);
        }
        assertTrue(deleted[0]);
        TestApp.tap(screen.findViewById(R.id.ll_apply_transfer));
        // Reopening the apply tab must not bring the referral back within the timeout of 3.
        assertFalse(TestApp.waitFor(() -> firstOf(list.getAdapter(), Consultation.class) != null, 3));
    }
}
