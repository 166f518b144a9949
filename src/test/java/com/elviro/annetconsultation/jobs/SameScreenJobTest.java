/*
 * Runs, under Robolectric, the path from a record shared in a chat to a consultation record screen
 * that keeps its pages in step with a same-screen room. The test binds a real SameScreenService so
 * the screen's bind call reaches it, and it uses ShadowDcmtkJni in both directions. Pages switched
 * on the screen must appear in REMOTE_TASKS. Tasks fed in with deliverRemoteTask must change the
 * shown fragment or exam label. ChatJobTest and TestApp supply the navigation, taps and polling
 * waits, and the steps depend on running in the order shown.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.ShareRecordBean;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrListFragment;
import com.elviro.annetconsultation.jni.ShadowDcmtkJni;
import com.elviro.annetconsultation.samescreen.SameScreenService;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SameScreenJobTest {
    /** A record shared in a chat opens, from its row, as a consultation's record screen; its same-screen room follows its pages. */
    @Test
    public void consultationScreenIsSharedWithTheRoom() throws Exception {
        ChatActivity chat = ChatJobTest.chatFromMessagesRow();
        TestApp.focusPatient();
        Application app = RuntimeEnvironment.getApplication();
        // this device, as the server's same-screen registry knows it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Robolectric does not start a service on bindService by itself. Registering the binder of
        // a created SameScreenService under its component name makes the screen's bind call
        // receive that binder.
        Intent service = new Intent(app, SameScreenService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SameScreenService.class),
                Robolectric.buildService(SameScreenService.class, service).create().get().onBind(service));
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        // Keeps the row count from before the share, so the new message sits at index before and
        // no search is needed; waitFor then polls until the adapter has grown.
        int before = list.getAdapter().getCount();
        ChatJobTest.shareFirstPatient(chat);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > before, 5));
        // Parses the shared row's JSON record message back into a ShareRecordBean, so later checks
        // use the same token and serial number the screen received.
        ShareRecordBean shared = JsonBeanParser.parseBean(((MessageItem) list.getAdapter().getItem(before)).getRecordMessage(), ShareRecordBean.class);
        TestApp.tap(ChatJobTest.shownRow(list, before).findViewById(R.id.rl_share_record_msg_box));
        ConsultationMedicalMainActivity screen = TestApp.open(TestApp.nextStarted(chat));

        // Turns same-screen mode on. The label check waits until the screen reports the mode as
        // on, so the page switches below happen only after that.
        TestApp.tap(screen.findViewById(R.id.resume_av));
        TextView state = screen.findViewById(R.id.tv_emr_right);
        assertTrue(TestApp.waitFor(() -> "同屏：开".equals(state.getText().toString()), 10));
        // a page switched here is sent to the room
        TestApp.tap(screen.findViewById(R.id.ll_con_other));
        // Builds the room key a page switch must send: the patient token, the fixed segment
        // ":2/0/0/", then the serial number. For token T9 and serial S1 the key is "T9:2/0/0/S1".
        String room = shared.getPatientToken() + ":2/0/0/" + shared.getPatientSno();
        assertTrue(TestApp.waitFor(() -> ShadowDcmtkJni.REMOTE_TASKS.contains(room), 5));
        // a page another member switched to is shown here
        ShadowDcmtkJni.deliverRemoteTask(2, 2002, 0, shared.getPatientSno());
        // Passes once any fragment of the record-list type is present and not hidden, which means
        // the remotely chosen page is the one showing.
        assertTrue(TestApp.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof HoloMedicalEmrListFragment && !page.isHidden()), 5));
        // the member opens the images (王建国, ZY1001) and an exam, then quickly a series of it, the second exam and its series
        String sno = shared.getPatientSno();
        ShadowDcmtkJni.deliverRemoteTask(2, 2006, 0, sno);
        // examShown gives an empty string while the exam selector is absent, so this wait can run
        // before the images page is built.
        assertTrue(TestApp.waitFor(() -> examShown(screen).startsWith("CT"), 15));
        ShadowDcmtkJni.deliverRemoteTask(3, 2006, 104, sno, "ZY1001-E1");
        // This condition is never true, so the call just lets background work run for its whole
        // limit before more tasks arrive; its result is ignored.
        TestApp.waitFor(() -> false, 2);
        // Four tasks come back to back: a series of the first exam, then the second exam and its
        // series. The label must end on the second exam rather than stop at the first.
        ShadowDcmtkJni.deliverRemoteTask(4, 2006, 0, sno, "ZY1001-E1", "ZY1001-E1.1", "1");
        ShadowDcmtkJni.deliverRemoteTask(3, 2006, 104, sno, "ZY1001-E2");
        ShadowDcmtkJni.deliverRemoteTask(4, 2006, 0, sno, "ZY1001-E2", "ZY1001-E2.1", "1");
        assertTrue(TestApp.waitFor(() -> examShown(screen).startsWith("US"), 10));
    }

    private static String examShown(ConsultationMedicalMainActivity screen) {
        TextView exam = screen.findViewById(R.id.tv_pacs_select_item);
        // Null until the images page has inflated its exam selector; the empty string returned
        // then matches neither prefix checked above.
        return exam == null ? "" : exam.getText().toString();
    }
}
