/*
 * Robolectric tests that drive the chat screen end to end between two signed-in users, 张明
 * (TestApp.PHONE) and 李华 (13800000002, IM id 10002). Almost every test starts from
 * chatFromMessagesRow: 李华 sends him a text over IM, then he signs back in and opens that chat from
 * his Messages tab. The test then sends text, group text, a shared patient record, an image or a
 * voice clip, and often switches to 李华 to read her copy. lastSent, itemAt and shownRow find
 * message rows once they have arrived. shareFirstPatient walks the patient picker and the confirm
 * screen, handing each screen's result back to the chat by hand.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.CreateTypeActivity;
import com.elviro.annetconsultation.activity.GroupInfoActivity;
import com.elviro.annetconsultation.activity.RecordConfirmActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.patientlistnew.PatientListNewActivity;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.ShareRecordBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultationszxyyl.R;

import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /** The last message of a chat's list, once its send has been confirmed. */
    private static MessageItem lastSent(ListView list, int count) throws InterruptedException {
        // The wait's own result is not asserted: if the count arrives but the last item's status
        // never reaches 2, the item is still returned. Only a wrong count fails, at the next line.
        TestApp.waitFor(() -> list.getAdapter().getCount() == count && ((MessageItem) list.getAdapter().getItem(count - 1)).getIsSuccessSend() == 2, 5);
        assertEquals(count, list.getAdapter().getCount());
        return (MessageItem) list.getAdapter().getItem(count - 1);
    }

    /** The one message of a chat's list that matches. */
    private static MessageItem itemAt(ListView list, java.util.function.Predicate<MessageItem> match) {
        // The whole adapter is scanned rather than stopping at the first hit, so a duplicate fails
        // the test instead of being silently ignored.
        MessageItem found = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MessageItem item = (MessageItem) list.getAdapter().getItem(i);
            if (match.test(item)) {
                assertTrue("two such messages", found == null);
                found = item;
            }
        }
        assertTrue("no such message", found != null);
        return found;
    }

    private static int messagePosition(ListView list, MessageItem item) {
        // Matches by identity (==), so the item must have been taken from this same adapter, as
        // itemAt returns it. The loop has no bound of its own, so an item that is not in the list
        // is never returned.
        for (int i = 0; ; i++) if (list.getAdapter().getItem(i) == item) return i;
    }

    /** Types a text into the chat's input and taps 发送. */
    private static void sendText(ChatActivity chat, String text) {
        // The text must be in the input before the send button is tapped, since the tap is what
        // sends.
        TestApp.type(chat.findViewById(R.id.et_chat_input), text);
        TestApp.tap(chat.findViewById(R.id.btn_chat_send));
    }

    /** The shown row of a list at a position, after scrolling the list to it. */
    static View shownRow(ListView list, int position) {
        // ListView keeps views only for rows on screen, so the list is first scrolled to the
        // position.
        list.setSelection(position);
        // Idling the main looper lets the scroll's layout pass run, so getFirstVisiblePosition
        // reflects the new scroll before it is used.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first shown row: with position 12 and first visible row 10,
        // the row is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the shown row of a contact list (as the group member picker shows it) for a user id. */
    static void tapContact(ExpandableListView list, String userId) {
        // Searches every group's children for the user id and taps only the first match.
        ExpandableListAdapter contacts = list.getExpandableListAdapter();
        for (int g = 0; g < contacts.getGroupCount(); g++) {
            for (int c = 0; c < contacts.getChildrenCount(g); c++) {
                if (userId.equals(((UserBaseInfoBean) contacts.getChild(g, c)).getUserId())) {
                    // The child's packed position is turned into a flat list position, which
                    // counts group headers. With both groups expanded and three children in group
                    // 0, child (1,0) is flat position 5.
                    View row = shownRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                    TestApp.tap(row.findViewById(R.id.ll_net_friend_item));
                    return;
                }
            }
        }
        // Reached only when no child in any group has the user id.
        throw new AssertionError("no contact " + userId);
    }

    @Test
    public void textReachesFriend() throws Exception {
        ChatActivity chat = chatFromMessagesRow();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        // The chat already holds 李华's opening message, so the new text is expected at count before
        // + 1, not at 1.
        int before = list.getAdapter().getCount();
        sendText(chat, "明天查房前看一下3床");
        assertEquals("明天查房前看一下3床", lastSent(list, before + 1).getMessage());

        // the friend signs in and finds the message behind the chat's row in her Messages tab
        chat.finish();
        // switchUser's result is asserted, so a failed sign-in stops the test before her Messages
        // tab is searched.
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = TestApp.<ChatActivity>open(SystemMessagesJobTest.openMessagesRow("张明")).findViewById(R.id.lv_chat_messages);
        // On the receiving side the same text must report isComMeg true; the sender's copy was
        // checked only for its text.
        assertTrue(itemAt(received, m -> "明天查房前看一下3床".equals(m.getMessage())).isComMeg());
    }

    @Test
    public void groupTextIsKeptAndReachesMember() throws Exception {
        // he answers 李华 in their chat, then signs in again after she (on her phone) took him as a friend
        ChatActivity reply = chatFromMessagesRow();
        ListView answered = reply.findViewById(R.id.lv_chat_messages);
        int before = answered.getAdapter().getCount();
        sendText(reply, "好的");
        // The reply must be confirmed before the chat is closed and the user switched.
        lastSent(answered, before + 1);
        reply.finish();
        // Signs IM in as 10002 alone to answer the friend request from 10001. Both callbacks are
        // empty, so the outcome is neither awaited nor checked here.
        SystemMessagesJobTest.imSignIn("10002");
        TIMFriendAddResponse friend = new TIMFriendAddResponse();
        friend.setIdentifier("10001");
        TIMFriendshipManager.getInstance().addFriendResponse(friend, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onSuccess(TIMFriendResult result) {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // Back as himself, the friendship is what lets 10002 appear in the group member picker
        // below.
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        // the Messages tab's add menu: 创建群聊, pick the friend, confirm; the app opens the group chat
        MainActivity main = SystemMessagesJobTest.messagesTab();
        TestApp.tap(main.findViewById(R.id.iv_messages_add_friend));
        CreateTypeActivity menu = TestApp.open(TestApp.nextStarted(main));
        TestApp.tap(menu.findViewById(R.id.ll_create_groupchat));
        SelectGroupMemberActivity picker = TestApp.open(TestApp.nextStarted(menu));
        tapContact(picker.findViewById(R.id.edlv), "10002");
        TestApp.tap(picker.findViewById(R.id.tv_basehead_right_text));
        // Waits for the picker to close so the group chat it starts is already queued. The wait's
        // result is not asserted; the next intent is read either way.
        TestApp.waitFor(picker::isFinishing, 5);
        Intent opened = TestApp.nextStarted(picker);
        // A missing extra reads as 0 and fails here, so the chat must be opened with sessionType
        // 1.
        assertEquals(1, opened.getIntExtra("sessionType", 0));
        ChatActivity chat = TestApp.open(opened);
        sendText(chat, "下午三点病例讨论");
        // A new group chat starts empty, so its first sent message makes a count of 1.
        lastSent(chat.findViewById(R.id.lv_chat_messages), 1);
        TestApp.tap(chat.findViewById(R.id.iv_basehead_right));
        GroupInfoActivity info = TestApp.open(TestApp.nextStarted(chat));
        TextView count = info.findViewById(R.id.tv_group_all);
        // The member count shown must be 2: the creator plus 10002, formatted through the same
        // string resource.
        assertTrue(TestApp.waitFor(() -> info.getString(R.string.all_group_member, 2).contentEquals(count.getText()), 5));

        // reopened from its row in his Messages tab, the group chat still shows his text
        chat.finish();
        // The group's row in the Messages tab is found by its title, built from the same resource
        // with a count of 2.
        String group = chat.getString(R.string.group_num, 2);
        ListView kept = TestApp.<ChatActivity>open(SystemMessagesJobTest.openMessagesRow(group)).findViewById(R.id.lv_chat_messages);
        // Reopening from the row must load exactly the one kept message, with no duplicate from
        // the send.
        assertEquals(1, kept.getAdapter().getCount());
        assertEquals("下午三点病例讨论", ((MessageItem) kept.getAdapter().getItem(0)).getMessage());
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        // 李华 must find the same group row and exactly that one message.
        ListView received = TestApp.<ChatActivity>open(SystemMessagesJobTest.openMessagesRow(group)).findViewById(R.id.lv_chat_messages);
        assertEquals(1, received.getAdapter().getCount());
        assertEquals("下午三点病例讨论", ((MessageItem) received.getAdapter().getItem(0)).getMessage());
    }

    /** 李华 (her app signed in, so IM knows her name) writes to him; signed in, he opens her chat from its row in his Messages tab. */
    static ChatActivity chatFromMessagesRow() throws Exception {
        TestApp.login("13800000002", "Nurse@2024");
        // Sending fails unless IM is signed in, so this waits for IMConfig.loggedIn rather than
        // for the login screen alone.
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        TIMTextElem text = new TIMTextElem();
        text.setText("请看一下这个病人");
        // Sent from 10002 to 10001, so a row for 李华 appears in his Messages tab.
        SystemMessagesJobTest.send("10002", "10001", text);
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        // The row is looked up by 李华's name, which IM knows because her app signed in above.
        return TestApp.open(SystemMessagesJobTest.openMessagesRow("李华"));
    }

    @Test
    public void patientRecordIsShared() throws Exception {
        ChatActivity chat = chatFromMessagesRow();
        // A patient is focused before sharing so the picker has a selected department to open on.
        TestApp.focusPatient();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        int before = list.getAdapter().getCount();
        String patient = shareFirstPatient(chat);
        // The shared record travels as JSON in the message's record field and is parsed back into
        // a ShareRecordBean.
        ShareRecordBean shared = JsonBeanParser.parseBean(lastSent(list, before + 1).getRecordMessage(), ShareRecordBean.class);
        assertEquals(32, shared.getPatientToken().length());
        // The first validity option is seven days in milliseconds: 7 × 24 × 3600 × 1000 =
        // 604800000, compared as the string "604800000".
        assertEquals(String.valueOf(7 * 24 * 3600 * 1000L), shared.getPowerTime());
        assertEquals(patient, shared.getName());
        // the shared record's row shows the patient inside the box that opens it
        TextView name = shownRow(list, before).findViewById(R.id.rl_share_record_msg_box).findViewById(R.id.tv_record_name);
        TestApp.seen(name, true);
        assertEquals(shared.getName(), name.getText().toString());
        // tapped, it opens the patient's record: 病历 lists the patient's documents
        TestApp.tap(shownRow(list, before).findViewById(R.id.rl_share_record_msg_box));
        ConsultationMedicalMainActivity record = TestApp.open(TestApp.nextStarted(chat));
        TestApp.tap(record.findViewById(R.id.ll_con_emr));
        ListView emrs = record.findViewById(R.id.lv_emr_list);
        // The document list fills from the network, so the wait allows up to 15 rather than the
        // usual 5 or 10.
        assertTrue(TestApp.waitFor(() -> emrs.getAdapter() != null && emrs.getAdapter().getCount() > 0, 15));
        TextView document = shownRow(emrs, 0).findViewById(R.id.tv_emr_title);
        TestApp.seen(document, true);
        assertEquals("入院记录", document.getText().toString());
    }

    /** The record 李华 receives holds the patient's share token, not his own data token of the hospital. */
    @Test
    public void sharedRecordKeepsHisDataTokenHome() throws Exception {
        ChatActivity chat = chatFromMessagesRow();
        TestApp.focusPatient();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        int before = list.getAdapter().getCount();
        shareFirstPatient(chat);
        lastSent(list, before + 1);
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = TestApp.<ChatActivity>open(SystemMessagesJobTest.openMessagesRow("张明")).findViewById(R.id.lv_chat_messages);
        // Messages of type 4 are those carrying a record, picked out from the rest of the
        // conversation.
        ShareRecordBean shared = JsonBeanParser.parseBean(itemAt(received, item -> item.getMsgType() == 4).getRecordMessage(), ShareRecordBean.class);
        assertEquals(32, shared.getPatientToken().length());
        // Only the patient token crosses to 李华; the organisation token must arrive empty.
        assertEquals("", shared.getOrgToken());
    }

    /** A record shared from the hospital that keeps its documents as PDF files: 病历 lists them, and one opens as its page. */
    @Test
    public void pdfRecordIsSharedAndOpened() throws Exception {
        ChatActivity chat = chatFromMessagesRow();
        TestApp.focusPatient();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        int before = list.getAdapter().getCount();
        shareFirstPatient(chat, "455861990-H"); // switched to in the picker, where he has no patient yet
        lastSent(list, before + 1);
        TestApp.tap(shownRow(list, before).findViewById(R.id.rl_share_record_msg_box));
        ConsultationMedicalMainActivity record = TestApp.open(TestApp.nextStarted(chat));
        TestApp.tap(record.findViewById(R.id.ll_con_emr));
        // Documents for this hospital appear in lv_emr_pdf_list, not in lv_emr_list as in
        // patientRecordIsShared.
        ListView documents = record.findViewById(R.id.lv_emr_pdf_list);
        assertTrue(TestApp.waitFor(() -> documents.getAdapter().getCount() > 0, 15));
        TextView document = shownRow(documents, 0).findViewById(R.id.tv_emr_pdf_name);
        TestApp.seen(document, true);
        assertEquals("入院记录", document.getText().toString());
        TestApp.tapRow(documents, 0);
        Intent[] opened = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (opened[0] = TestApp.nextStarted(record)) != null, 15));
        // The opened page view lists the document's pages; the shared test document has one.
        ListView pages = TestApp.open(opened[0]).findViewById(R.id.pdfView);
        assertEquals(1, pages.getAdapter().getCount());
    }

    /** In the chat: ⊕ → 病历, the selected department's first patient, the first validity, 发送; returns the patient's name as its row showed it. */
    static String shareFirstPatient(ChatActivity chat) throws Exception {
        // null keeps the picker on the hospital it opens with.
        return shareFirstPatient(chat, null);
    }

    /** As above, after switching the picker to the hospital with this code (null: stay). */
    static String shareFirstPatient(ChatActivity chat, String orgCode) throws Exception {
        TestApp.tap(chat.findViewById(R.id.iv_chat_more));
        TestApp.tap(chat.findViewById(R.id.tv_chat_more_record));
        // the patient list opens on the selected hospital's department; a patient's row goes back to the chat
        Intent pick = TestApp.nextStarted(chat);
        PatientListNewActivity patients = TestApp.open(pick);
        if (orgCode != null) {
            TestApp.tap(patients.findViewById(R.id.iv_more));
            PatientListJobTest.switchHospital(orgCode);
        }
        // The patient rows live in the first page's fragment of the pager, reached through its
        // adapter, not through findViewById on the activity.
        RecyclerView rows = ((FragmentPagerAdapter) ((ViewPager) patients.findViewById(R.id.vp_patient_list)).getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 0, 15));
        View row = TestApp.row(rows, 0);
        String name = ((TextView) row.findViewById(R.id.tv_patient_list_name)).getText().toString();
        TestApp.tap(row);
        // Robolectric does not deliver the picker's result to the chat, so the result code and
        // intent are handed over by hand. Without this the chat never sees the pick and starts no
        // confirm screen.
        Shadows.shadowOf(chat).receiveResult(pick, Shadows.shadowOf(patients).getResultCode(), Shadows.shadowOf(patients).getResultIntent());
        Intent ask = TestApp.nextStarted(chat);
        RecordConfirmActivity confirm = TestApp.open(ask);
        TestApp.tap(confirm.findViewById(R.id.tv_power_time));
        // The first option in the validity list is the one patientRecordIsShared expects as seven
        // days.
        TestApp.tapRow(confirm.findViewById(R.id.lv_select_time), 0);
        TestApp.tap(confirm.findViewById(R.id.tv_record_send));
        // Waiting for the confirm screen to finish ensures its result is set before it is read on
        // the next line.
        assertTrue(TestApp.waitFor(confirm::isFinishing, 15));
        // As with the picker, the confirm result is passed to the chat by hand; this is what makes
        // the chat send the record message.
        Shadows.shadowOf(chat).receiveResult(ask, Shadows.shadowOf(confirm).getResultCode(), Shadows.shadowOf(confirm).getResultIntent());
        return name;
    }

    @Test
    public void pickedImageIsSent() throws Exception {
        ChatActivity chat = chatFromMessagesRow();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        int before = list.getAdapter().getCount();
        TestApp.tap(chat.findViewById(R.id.iv_chat_more));
        TestApp.tap(chat.findViewById(R.id.tv_chat_more_image));
        // The picker's intent is kept so the result below can be matched to the request that
        // started it.
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivity();
        // An 8×8 PNG written to the app's cache directory stands as the picked image.
        java.io.File photo = new java.io.File(chat.getCacheDir(), "ecg.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file's Uri, as a gallery pick would return.
        Shadows.shadowOf(chat).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // The sent message's source must be the same file path the picker returned.
        assertEquals(photo.getAbsolutePath(), lastSent(list, before + 1).getMessageSrc());
    }

    @Test
    public void heldVoiceIsSentAndReceived() throws Exception {
        ChatActivity chat = chatFromMessagesRow();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        int before = list.getAdapter().getCount();
        // The voice toggle must be tapped first to show the hold-to-talk button.
        TestApp.tap(chat.findViewById(R.id.iv_chat_voice));
        View talk = chat.findViewById(R.id.btn_chat_record_voice);
        TestApp.touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
        // Holding just over a second matches the voice time of 1 asserted on 李华's side.
        Thread.sleep(1100);
        // the device's microphone: the recording lands in the file the recorder names
        java.io.File recording = org.robolectric.util.ReflectionHelpers.getField(chat, "voiceFile");
        // Writes nine bytes: the six-byte "#!AMR\n" header and three more, giving the length of 9
        // checked after receipt.
        java.nio.file.Files.write(recording.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // Releasing the button ends the recording and sends it.
        TestApp.touch(talk, MotionEvent.ACTION_UP, 1, 1);
        lastSent(list, before + 1);

        chat.finish();
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = TestApp.<ChatActivity>open(SystemMessagesJobTest.openMessagesRow("张明")).findViewById(R.id.lv_chat_messages);
        // Messages of type 3 are the voice message, picked out from the text that opened the chat.
        MessageItem voice = itemAt(received, m -> m.getMsgType() == 3);
        assertEquals(1, voice.getVoiceTime());
        assertEquals(9, new java.io.File(voice.getMessageLocal()).length());
        // A received voice clip starts unread; tapping its message body marks that same item read.
        assertFalse(voice.isVread());
        TestApp.tap(shownRow(received, messagePosition(received, voice)).findViewById(R.id.ll_message_body));
        assertTrue(voice.isVread());
    }
}
