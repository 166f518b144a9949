package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.av.activity.AvActivity;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VideoCallJobTest {

    @Test
    public void acceptedCallOpensChatAndRoom() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        // a friend's call comes in, as the message manager opens it
        Intent call = new Intent(RuntimeEnvironment.getApplication(), CallInVedioLodingWindows.class)
                .putExtra("roomNum", "1001").putExtra("senderId", "10002").putExtra("sessionId", "10002").putExtra("callType", "0");
        CallInVedioLodingWindows callIn = Robolectric.buildActivity(CallInVedioLodingWindows.class, call).setup().get();
        callIn.findViewById(R.id.iv_callin_accept).performClick();
        assertTrue(callIn.isFinishing());
        Intent chat = TestApp.nextStarted(callIn);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("sessionId"));

        CCPApplication app = (CCPApplication) RuntimeEnvironment.getApplication();
        app.startAvActivity("10002");
        Intent room = Shadows.shadowOf(app).getNextStartedActivity();
        AvActivity av = TestApp.open(room);
        assertTrue(app.isAvActivityShowing());
        av.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(av.isFinishing());
    }
}
