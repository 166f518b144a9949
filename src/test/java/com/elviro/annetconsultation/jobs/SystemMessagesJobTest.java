package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.PushPCAuthorizeListActivity;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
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
        TIMUser pushAccount = new TIMUser();
        pushAccount.setIdentifier("ANNETPUSH");
        TIMManager.getInstance().login(0, pushAccount, "", new TIMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        TIMMessage message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(xml.getBytes(StandardCharsets.UTF_8));
        message.addElement(elem);
        boolean[] sent = new boolean[1];
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, to).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage m) {
                sent[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        assertTrue(TestApp.waitFor(() -> sent[0], 5));
    }

    @Test
    public void pcAuthorisationRequestIsListed() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertTrue(TestApp.waitFor(() -> IMConfig.loggedIn, 10));
        IMSessionManager.getInstance().logout2();
        TestApp.waitFor(() -> ((CCPApplication) RuntimeEnvironment.getApplication()).getAvSession().getAvContext() == null, 5);
        IMConfig.loggedIn = false;
        push("10001", "<AnnetPush Type=\"1\"><RequestID>REQ-7</RequestID><RespondID></RespondID><PushGUID>G-7</PushGUID>"
                + "<AnnetKey>KEY-7</AnnetKey><ApplicantInfo><Name>王伟</Name><TelNo>13900000007</TelNo></ApplicantInfo>"
                + "<Reason>门诊电脑</Reason><Hospital>市第一人民医院</Hospital><EffectiveDays>30</EffectiveDays></AnnetPush>");
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PushPCAuthorizeListActivity.class)
                .putExtra("pushType", "AnnetPCAuthorizeRespond").putExtra("titleName", "产品注册申请");
        PushPCAuthorizeListActivity list = Robolectric.buildActivity(PushPCAuthorizeListActivity.class, open).setup().get();
        ListView requests = list.findViewById(R.id.lv_push_pc_authorize_list);
        assertEquals(1, requests.getAdapter().getCount());
        PCAuthorizeBean request = (PCAuthorizeBean) requests.getAdapter().getItem(0);
        assertEquals("市第一人民医院", request.getHospital());
        assertEquals("KEY-7", request.getAnnetKey());
    }
}
