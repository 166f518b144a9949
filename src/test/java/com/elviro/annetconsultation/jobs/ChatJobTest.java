package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.GroupInfoActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultationszxyyl.R;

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

        // the friend signs in (as the login screen does after the answer) and finds the message in the chat
        chat.finish();
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = openChat("10001", 0).findViewById(R.id.lv_chat_messages);
        assertEquals(1, received.getAdapter().getCount());
        MessageItem item = (MessageItem) received.getAdapter().getItem(0);
        assertEquals("明天查房前看一下3床", item.getMessage());
        assertTrue(item.isComMeg());
    }

    @Test
    public void groupTextReachesMember() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        // the member picker creates the group with the picked friend (its confirm button) and opens the group chat
        SelectGroupMemberActivity picker = Robolectric.buildActivity(SelectGroupMemberActivity.class).setup().get();
        TencentImHelper.createPrivateGroup("群聊(2)", java.util.Collections.singleton("10002"));
        TestApp.waitFor(picker::isFinishing, 5);
        Intent opened = TestApp.nextStarted(picker);
        assertEquals(1, opened.getIntExtra("sessionType", 0));
        String groupId = opened.getStringExtra("sessionId");
        ChatActivity chat = openChat(groupId, 1);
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
        assertTrue(TestApp.switchUser("13800000002", "Nurse@2024"));
        ListView received = openChat(groupId, 1).findViewById(R.id.lv_chat_messages);
        assertEquals(1, received.getAdapter().getCount());
        assertEquals("下午三点病例讨论", ((MessageItem) received.getAdapter().getItem(0)).getMessage());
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
