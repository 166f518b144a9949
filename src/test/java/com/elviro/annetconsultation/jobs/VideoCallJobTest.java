/*
 * Drives an incoming video call under Robolectric: sign in, receive a call invitation, accept it,
 * hang up, send a chat text, and re-enter the call from its chat row until a refusal closes the
 * call screen. The helper started() empties the application's queue of started-activity intents,
 * so each call returns only the screens launched since the previous one. The test depends on that
 * order and reads the map right after each action that launches screens.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.av.activity.AvActivity;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoCallJobTest {

    /** The screens the app started since the last look, by class. */
    private static Map<String, Intent> started() {
        // Keyed by class name, so if one class starts twice before a call, only its latest intent
        // is kept.
        Map<String, Intent> screens = new HashMap<>();
        // The loop ends when Robolectric's queue of started activities is empty and returns null.
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without a component are dropped, since they have no class name to key on.
            if (next.getComponent() != null) screens.put(next.getComponent().getClassName(), next);
        }
        return screens;
    }

    @Test
    public void acceptedCallEntersRoomAndItsRowReentersIt() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // The invitation must not be sent before the IM sign-in completes. The wait's result is
        // asserted, so a failed sign-in stops the test here.
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        // 李华 calls from her phone; the IM server hands the invitation to his signed-in app, which rings
        SystemMessagesJobTest.send("10002", "10001", SystemMessagesJobTest.custom("TencentVideoOrAudio"), SystemMessagesJobTest.custom("video.1001"));
        SystemMessagesJobTest.imSignIn("10001");
        // This wait's result is not checked. A missing ringing screen shows up at the next line's
        // lookup instead.
        TestApp.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5);
        CallInVedioLodingWindows callIn = TestApp.open(started().get(CallInVedioLodingWindows.class.getName()));
        TestApp.tap(callIn.findViewById(R.id.iv_callin_accept));
        // Accepting finishes the ringing screen at once, so no wait is needed.
        assertTrue(callIn.isFinishing());
        // One drain holds both screens the accept started: the chat and the call room.
        Map<String, Intent> opened = started();
        Intent chat = opened.get(ChatActivity.class.getName());
        assertEquals("10002", chat.getStringExtra("sessionId"));

        CCPApplication app = (CCPApplication) RuntimeEnvironment.getApplication();
        AvActivity av = TestApp.open(opened.get(AvActivity.class.getName()));
        // The first member of the app's av session is the signed-in account 10001.
        assertEquals("10001", app.getAvSession().getMembers().get(0).identifier);
        assertTrue(app.isAvActivityShowing());
        TestApp.tap(av.findViewById(R.id.qav_bottombar_hangup));
        assertTrue(av.isFinishing());

        // still signed in to IM after hanging up: a text from the chat reaches her
        ChatActivity chatScreen = TestApp.open(chat);
        TestApp.type(chatScreen.findViewById(R.id.et_chat_input), "稍后再联系");
        TestApp.tap(chatScreen.findViewById(R.id.btn_chat_send));
        ListView messages = chatScreen.findViewById(R.id.lv_chat_messages);
        // Item 1 is the text just sent, and item 0 is the call's row tapped at 208. The wait is
        // not checked, so the assert on the next line is what fails.
        TestApp.waitFor(() -> ((MessageItem) messages.getAdapter().getItem(1)).getIsSuccessSend() == 2, 5);
        assertEquals(2, ((MessageItem) messages.getAdapter().getItem(1)).getIsSuccessSend());

        // the call's row in the chat enters the room again and invites her; she refuses: the call screen closes
        TestApp.tap(ChatJobTest.shownRow(messages, 0).findViewById(R.id.tv_custom_info));
        // Earlier screens were drained at 188, so this map holds only what the row's tap started.
        Intent again = started().get(AvActivity.class.getName());
        assertEquals("10002", again.getStringExtra("sessionId"));
        AvActivity second = TestApp.open(again);
        SystemMessagesJobTest.send("10002", "10001", SystemMessagesJobTest.custom("RefuseTencentVideoOrAudio"), SystemMessagesJobTest.custom("video.1001"));
        SystemMessagesJobTest.imSignIn("10001");
        // The refusal reaches the account only after the next IM sign-in, so the finishing is
        // polled rather than checked at once.
        assertTrue(TestApp.waitFor(second::isFinishing, 5));
    }
}
