package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    private static ChatActivity openChat(String sessionId, int sessionType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionId", sessionId).putExtra("sessionType", sessionType);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void textReachesFriend() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        ChatActivity chat = openChat("10002", 0);
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("明天查房前看一下3床");
        chat.findViewById(R.id.btn_chat_send).performClick();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        TestApp.waitFor(() -> ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend() == 2, 5);
        assertEquals(1, list.getAdapter().getCount());
        MessageItem sent = (MessageItem) list.getAdapter().getItem(0);
        assertEquals("明天查房前看一下3床", sent.getMessage());
        assertEquals(2, sent.getIsSuccessSend());

        // the friend signs in and finds the message behind the chat's row in her Messages tab
        chat.finish();
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = TestApp.<ChatActivity>open(SystemMessagesJobTest.openMessagesRow("张明")).findViewById(R.id.lv_chat_messages);
        assertEquals(1, received.getAdapter().getCount());
        MessageItem item = (MessageItem) received.getAdapter().getItem(0);
        assertEquals("明天查房前看一下3床", item.getMessage());
        assertTrue(item.isComMeg());
    }

    @Test
    public void groupTextReachesMember() throws Exception {
        // 李华 is already his friend on the IM server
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
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        // the Messages tab's add menu: 创建群聊, pick the friend, confirm; the app opens the group chat
        MainActivity main = SystemMessagesJobTest.messagesTab();
        main.findViewById(R.id.iv_messages_add_friend).performClick();
        CreateTypeActivity menu = TestApp.open(TestApp.nextStarted(main));
        menu.findViewById(R.id.ll_create_groupchat).performClick();
        SelectGroupMemberActivity picker = TestApp.open(TestApp.nextStarted(menu));
        ExpandableListView friends = picker.findViewById(R.id.edlv);
        for (int g = 0; g < friends.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < friends.getExpandableListAdapter().getChildrenCount(g); c++) {
                if ("10002".equals(((UserBaseInfoBean) friends.getExpandableListAdapter().getChild(g, c)).getUserId())) {
                    friends.getExpandableListAdapter().getChildView(g, c, false, null, friends).findViewById(R.id.ll_net_friend_item).performClick();
                }
            }
        }
        picker.findViewById(R.id.tv_basehead_right_text).performClick();
        TestApp.waitFor(picker::isFinishing, 5);
        Intent opened = TestApp.nextStarted(picker);
        assertEquals(1, opened.getIntExtra("sessionType", 0));
        ChatActivity chat = TestApp.open(opened);
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("下午三点病例讨论");
        chat.findViewById(R.id.btn_chat_send).performClick();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        TestApp.waitFor(() -> ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend() == 2, 5);
        assertEquals(2, ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend());
        chat.findViewById(R.id.iv_basehead_right).performClick();
        GroupInfoActivity info = TestApp.open(TestApp.nextStarted(chat));
        String allMembers = info.getString(R.string.all_group_member, 2);
        TextView count = info.findViewById(R.id.tv_group_all);
        TestApp.waitFor(() -> allMembers.equals(count.getText().toString()), 5);
        assertEquals(allMembers, count.getText().toString());

        chat.finish();
        String group = info.getString(R.string.group_num, 2);
        assertEquals(ChatActivity.class.getName(), SystemMessagesJobTest.openMessagesRow(group).getComponent().getClassName());
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = TestApp.<ChatActivity>open(SystemMessagesJobTest.openMessagesRow(group)).findViewById(R.id.lv_chat_messages);
        assertEquals(1, received.getAdapter().getCount());
        assertEquals("下午三点病例讨论", ((MessageItem) received.getAdapter().getItem(0)).getMessage());
    }

    /** 李华 (her app signed in, so IM knows her name) writes to him; signed in, he opens her chat from its row in his Messages tab. */
    static ChatActivity chatFromMessagesRow() throws Exception {
        TestApp.login("13800000002", "Nurse@2024");
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        TIMTextElem text = new TIMTextElem();
        text.setText("请看一下这个病人");
        SystemMessagesJobTest.send("10002", "10001", text);
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        return TestApp.open(SystemMessagesJobTest.openMessagesRow("李华"));
    }

    @Test
    public void patientRecordIsShared() throws Exception {
        ChatActivity chat = chatFromMessagesRow();
        TestApp.focusPatient();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        int before = list.getAdapter().getCount();
        chat.findViewById(R.id.tv_chat_more_record).performClick();
        // the patient list opens on the selected hospital's department; a patient's row goes back to the chat
        Intent pick = TestApp.nextStarted(chat);
        PatientListNewActivity patients = TestApp.open(pick);
        RecyclerView rows = ((FragmentPagerAdapter) ((ViewPager) patients.findViewById(R.id.vp_patient_list)).getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 0, 15));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        android.view.View row = rows.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Shadows.shadowOf(chat).receiveResult(pick, Shadows.shadowOf(patients).getResultCode(), Shadows.shadowOf(patients).getResultIntent());
        Intent ask = TestApp.nextStarted(chat);
        RecordConfirmActivity confirm = TestApp.open(ask);
        confirm.findViewById(R.id.tv_power_time).performClick();
        ((ListView) confirm.findViewById(R.id.lv_select_time)).performItemClick(null, 0, 0);
        confirm.findViewById(R.id.tv_record_send).performClick();
        assertTrue(TestApp.waitFor(confirm::isFinishing, 15));
        Shadows.shadowOf(chat).receiveResult(ask, Shadows.shadowOf(confirm).getResultCode(), Shadows.shadowOf(confirm).getResultIntent());
        TestApp.waitFor(() -> list.getAdapter().getCount() == before + 1 && ((MessageItem) list.getAdapter().getItem(before)).getIsSuccessSend() == 2, 5);
        assertEquals(before + 1, list.getAdapter().getCount());
        MessageItem sent = (MessageItem) list.getAdapter().getItem(before);
        assertEquals(2, sent.getIsSuccessSend());
        ShareRecordBean shared = JsonBeanParser.parseBean(sent.getRecordMessage(), ShareRecordBean.class);
        assertEquals(32, shared.getPatientToken().length());
        assertEquals(String.valueOf(7 * 24 * 3600 * 1000L), shared.getPowerTime());
        assertEquals(((TextView) row.findViewById(R.id.tv_patient_list_name)).getText().toString(), shared.getName());
    }

    @Test
    public void pickedImageIsSent() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        ChatActivity chat = openChat("10002", 0);
        chat.findViewById(R.id.tv_chat_more_image).performClick();
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivity();
        java.io.File photo = new java.io.File(chat.getCacheDir(), "ecg.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(chat).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend() == 2, 5);
        MessageItem sent = (MessageItem) list.getAdapter().getItem(0);
        assertEquals(photo.getAbsolutePath(), sent.getMessageSrc());
        assertEquals(2, sent.getIsSuccessSend());
    }

    @Test
    public void heldVoiceIsSentAndReceived() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        ChatActivity chat = openChat("10002", 0);
        chat.findViewById(R.id.iv_chat_voice).performClick();
        android.view.View talk = chat.findViewById(R.id.btn_chat_record_voice);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        // the device's microphone: the recording lands in the file the recorder names
        java.io.File recording = org.robolectric.util.ReflectionHelpers.getField(chat, "voiceFile");
        java.nio.file.Files.write(recording.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend() == 2, 5);
        assertEquals(2, ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend());

        chat.finish();
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = openChat("10001", 0).findViewById(R.id.lv_chat_messages);
        MessageItem voice = (MessageItem) received.getAdapter().getItem(received.getAdapter().getCount() - 1);
        assertEquals(3, voice.getMsgType());
        assertEquals(1, voice.getVoiceTime());
        assertEquals(9, new java.io.File(voice.getMessageLocal()).length());
        assertFalse(voice.isVread());
        received.getAdapter().getView(received.getAdapter().getCount() - 1, null, received).findViewById(R.id.ll_message_body).performClick();
        assertTrue(voice.isVread());
    }
}
