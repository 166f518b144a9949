package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
