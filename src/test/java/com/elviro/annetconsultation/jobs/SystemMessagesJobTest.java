/*
 * Tests system messages delivered through the TIM instant messaging SDK. These are PC
 * authorisation requests and critical values sent by a push account, a system notice sent by a
 * monitor account, and a push carried as a file. send signs the SDK in as the outside sender,
 * builds one message from the given elements and waits until the send succeeds. Each test then
 * calls TestApp.switchUser to sign the user back in and opens the matching conversation row on the
 * Messages tab through openMessagesRow. messagesTab, openMessagesRow, custom and send are
 * package-visible so other tests in the package can reuse them.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.PushCirticalValuesActivity;
import com.elviro.annetconsultation.activity.PushDetailActivity;
import com.elviro.annetconsultation.activity.PushPCAuthorizeListActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.systemmessage.SystemMessageActivity;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMFileElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SystemMessagesJobTest {

    /** The push account (an outside sender) sends one custom message to the user. */
    private static void push(String to, String xml) throws Exception {
        // The XML body goes out as one custom element from the push account.
        send("ANNETPUSH", to, custom(xml));
    }

    /** The main screen with its Messages tab opened as a user opens it. */
    static MainActivity messagesTab() throws Exception {
        // Built directly. The drain loop discards whatever the screen started while being created,
        // so nextStarted later returns what the row tap starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (TestApp.nextStarted(main) != null) ;
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // Tab 1 is Messages; the tap goes to the tab view holding the custom view.
        TestApp.tap((View) tabs.getTabAt(1).getCustomView().getParent());
        return main;
    }

    /** Taps the Messages tab's conversation row named name; returns what the row opens. */
    static Intent openMessagesRow(String name) throws Exception {
        MainActivity main = messagesTab();
        RecyclerView rows = main.findViewById(R.id.rv_messages_recent);
        View[] row = new View[1];
        // rowNamed both searches and scrolls. Each poll checks the rows in sight and then moves
        // half a list height down, so a row further down is found on a later poll. On failure the
        // message names the missing row.
        assertTrue("no row " + name, TestApp.waitFor(() -> (row[0] = rowNamed(rows, name)) != null, 5));
        TestApp.tap(row[0]);
        // Returns the intent started by the tap, without opening it, so callers can open it or
        // build it with their own controller.
        return TestApp.nextStarted(main);
    }

    private static View rowNamed(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares against the CharSequence text without converting it; a null
            // text would throw here.
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText())) return rows.getChildAt(i);
        }
        rows.scrollBy(0, rows.getHeight() / 2);   // not in sight: scroll on down the list
        return null;
    }

    static TIMCustomElem custom(String data) {
        TIMCustomElem elem = new TIMCustomElem();
        // The data is encoded as UTF-8 bytes, which keeps the Chinese text in the XML and JSON
        // bodies intact.
        elem.setData(data.getBytes(StandardCharsets.UTF_8));
        return elem;
    }

    /** An outside account sends one message to the user. */
    static void send(String from, String to, TIMElem... elems) throws Exception {
        send(TIMConversationType.C2C, from, to, elems);
    }

    /** An outside account sends one message to a user (C2C) or a group. */
    static void send(TIMConversationType type, String from, String to, TIMElem... elems) throws Exception {
        // The sign-in is not awaited; only the send's success is polled below, so a failed sign-in
        // shows up as a send that never succeeds.
        imSignIn(from);
        TIMMessage message = new TIMMessage();
        for (TIMElem elem : elems) {
            message.addElement(elem);
        }
        // A one-element array carries the success flag out of the callback. onError leaves it
        // false, so the wait below times out and the assertion fails.
        boolean[] sent = new boolean[1];
        TIMManager.getInstance().getConversation(type, to).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage m) {
                sent[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // Fails the test unless the SDK reports the send as successful within the limit.
        assertTrue(TestApp.waitFor(() -> sent[0], 5));
    }

    /** The IM server's session of this account (on its own device), which gets the account's waiting messages. */
    static void imSignIn(String account) {
        TIMUser user = new TIMUser();
        user.setIdentifier(account);
        // Both callbacks are empty, so the outcome of this login is never checked here.
        TIMManager.getInstance().login(0, user, "", new TIMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    @Test
    public void pcAuthorisationRequestIsListed() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // The app's IM login must finish before the user's session is ended. The push is then sent
        // while the user is signed out, and switchUser signs back in afterwards.
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        IMSessionManager.getInstance().logout();
        // Waits until the AV session has no context left after the logout; the result is ignored.
        TestApp.waitFor(() -> ((CCPApplication) RuntimeEnvironment.getApplication()).getAvSession().getAvContext() == null, 5);
        IMConfig.loggedIn = false;
        push("10001", "<AnnetPush Type=\"1\"><RequestID>REQ-7</RequestID><RespondID></RespondID><PushGUID>G-7</PushGUID>"
                + "<AnnetKey>KEY-7</AnnetKey><ApplicantInfo><Name>王伟</Name><TelNo>13900000007</TelNo></ApplicantInfo>"
                + "<Reason>门诊电脑</Reason><Hospital>市第一人民医院</Hospital><EffectiveDays>30</EffectiveDays></AnnetPush>");
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));

        // Authorisation requests are listed under a conversation row with this display name.
        PushPCAuthorizeListActivity list = TestApp.open(openMessagesRow("EXAMPLE产品注册申请"));
        ListView requests = list.findViewById(R.id.lv_push_pc_authorize_list);
        assertEquals(1, requests.getAdapter().getCount());
        // The single request must carry the new-item marker, and its bean must hold the hospital
        // and key taken from the XML.
        TestApp.seen(ChatJobTest.shownRow(requests, 0).findViewById(R.id.iv_is_new), true); // unread
        PCAuthorizeBean request = (PCAuthorizeBean) requests.getAdapter().getItem(0);
        assertEquals("市第一人民医院", request.getHospital());
        assertEquals("KEY-7", request.getAnnetKey());
    }

    @Test
    public void criticalValuePushReachesListAndDetail() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        // One hospital, one patient and one titled value, so the list must show one patient row
        // and the detail one value.
        push("10001", "<AnnetPush Type=\"0\" Count=\"1\" Index=\"1\"><Hospital CODE=\"H001\"><Patient Sno=\"S1001\">"
                + "<Name>王建国</Name><BedNo>3</BedNo><CriticalValues Title=\"血钾\" Time=\"2026-12-15 08:30\">"
                + "<Node Name=\"结果\">6.8 mmol/L</Node></CriticalValues></Patient></Hospital></AnnetPush>");
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));

        // Built through a controller so it can be paused while the detail is open and resumed
        // later to reload.
        org.robolectric.android.controller.ActivityController<PushCirticalValuesActivity> screen =
                Robolectric.buildActivity(PushCirticalValuesActivity.class, openMessagesRow("检验危急值")).setup();
        PushCirticalValuesActivity list = screen.get();
        ListView patients = list.findViewById(R.id.lv_push_msg_list);
        assertEquals(1, patients.getAdapter().getCount());
        TestApp.tapRow(patients, 0);
        // Paused before the detail opens, so the later resume acts as returning to the list.
        screen.pause();
        PushDetailActivity detail = TestApp.open(TestApp.nextStarted(list));
        assertEquals("王建国", ((TextView) detail.findViewById(R.id.tv_basehead_title)).getText().toString());
        ListView values = detail.findViewById(R.id.lv_push_detail_list);
        assertEquals(1, values.getAdapter().getCount());
        assertEquals("血钾", ((PushBaseBean) values.getAdapter().getItem(0)).getTitle());

        // meanwhile a value without a title comes for another patient; back on the list, his row (the newest, on
        // top) shows no examination of 王建国's
        Thread.sleep(1100);
        push("10001", "<AnnetPush Type=\"0\" Count=\"1\" Index=\"2\"><Hospital CODE=\"H001\"><Patient Sno=\"S1002\">"
                + "<Name>李秀英</Name><BedNo>5</BedNo><CriticalValues Time=\"2026-12-15 09:10\">"
                + "<Node Name=\"结果\">1.9 mmol/L</Node></CriticalValues></Patient></Hospital></AnnetPush>");
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));
        // Finishing the detail and resuming the list stand in for going back. The list must then
        // show two rows, the new patient's on top.
        detail.finish();
        screen.resume();
        assertTrue(TestApp.waitFor(() -> patients.getChildCount() == 2, 5));
        View top = patients.getChildAt(0);
        assertEquals("李秀英", ((TextView) top.findViewById(R.id.tv_patient_name)).getText().toString());
        // The value carries no Title attribute, so the exam name must be empty and not carry over
        // the other patient's exam.
        assertEquals("", ((TextView) top.findViewById(R.id.tv_examine_name)).getText().toString());
    }

    @Test
    public void systemNoticeIsListed() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        // As in the authorisation test, the user is signed out before the monitor account sends,
        // and switchUser signs back in after.
        IMSessionManager.getInstance().logout();
        IMConfig.loggedIn = false;
        // One message with two custom elements: a marker string first, then the notice as JSON.
        send("ANNETMONITOR", "10001", custom("SystemNotification"), custom("{\"title\":\"系统维护\",\"context\":\"今晚22点停机维护\","
                + "\"hospital\":\"市第一人民医院\",\"time\":\"1765800000000\",\"extension\":\"\"}"));
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));

        // The conversation row's name comes from a string resource, read here the same way.
        SystemMessageActivity screen = TestApp.open(openMessagesRow(RuntimeEnvironment.getApplication().getString(R.string.system_notice_msg_str)));
        RecyclerView list = screen.findViewById(R.id.rv_system_message);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_item_system_message_title);
        assertEquals("系统维护", title.getText().toString());
    }

    @Test
    public void pushFileIsReadAndSaved() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        // A file element whose data is the same XML critical-value format, as UTF-8 bytes.
        TIMFileElem file = new TIMFileElem();
        file.setData(("<AnnetPush Type=\"0\"><Hospital CODE=\"H001\"><Patient Sno=\"S1002\"><Name>李秀英</Name><BedNo>5</BedNo>"
                + "<CriticalValues Title=\"血糖\" Time=\"2026-12-15 09:10\"><Node Name=\"结果\">1.9 mmol/L</Node></CriticalValues>"
                + "</Patient></Hospital></AnnetPush>").getBytes(StandardCharsets.UTF_8));
        // Sent while the user stays signed in; switchUser then signs in again before the results
        // are read.
        send("ANNETPUSH", "10001", file);
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));

        java.io.File[] saved = StorageDirs.getPushDir().listFiles();
        // The push directory must hold exactly one saved file, and its text must contain the
        // patient named in the XML.
        assertEquals(1, saved.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("李秀英"));
        // The same push must also produce exactly one patient row in the critical-value list.
        ListView patients = TestApp.<PushCirticalValuesActivity>open(openMessagesRow("检验危急值")).findViewById(R.id.lv_push_msg_list);
        assertEquals(1, patients.getAdapter().getCount());
    }
}
