/*
 * Holds the static entry point for a received video invite. handleInviteMessage checks that the
 * message carries a valid AV payload, tryJoinRoom goes on only when no AV screen is already
 * showing, and joinRoom starts the audio service, enters the room through the application's shared
 * QavsdkControl and opens the AV screen for the session. The activity itself only reads
 * consultation members from its intent and toasts their IDs, as Reinvite does.
 */
package com.elviro.annetconsultation.av.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.av.audio.QavsdkControl;
import com.elviro.annetconsultation.bean.AvMsgItem;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class ReinviteActivity extends BaseActivity implements View.OnClickListener {

    List<String> userIds = new ArrayList<>();
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contacts_fragment);
        initData();
    }

    /**
     * 处理视频请求
     */
    public static void handleInviteMessage(MessageItem msgInfo) {

        AvMsgItem avInfo = msgInfo.getAvMsg();
        // A message without an AV payload is ignored silently; an expired one shows a toast.
        if (avInfo != null) {
            // 判断会诊视频消息是否有效
            if (avInfo.getAvMsgIsValid()) {
                String roomNum = avInfo.getAvRoomId();
                String inSameScreen = avInfo.getSameScreenRoomNo();
                tryJoinRoom(roomNum, avInfo.getConsultationId(), inSameScreen, msgInfo.getSessionId());
            } else {
                ToastUtil.showToast("该会诊消息已经失效");
            }

        }
    }

    private static void tryJoinRoom(String roomNum, String consultationId, String inSameScreen, String sessionId) {
        // When an AV screen is already showing, the invite is dropped with no feedback.
        if (!CCPApplication.getInstance().isAvActivityShowing()) {
            joinRoom(roomNum, sessionId);
            return;
        }
    }

    /**
     * 进入房间
     *
     * @param roomNum
     * @param sessionId
     */
    private static void joinRoom(String roomNum, String sessionId) {
        String memberName = "" + System.currentTimeMillis();
        QavsdkControl avControl = CCPApplication.getInstance().getAvSession();
        if (NetworkUtils.isNetworkAvailable(CCPApplication.getInstance())) {
            // roomNum must be a decimal integer string, because Integer.valueOf throws
            // NumberFormatException for null or other text; a value of 0 skips the join.
            int roomId = Integer.valueOf(roomNum);
            if (roomId != 0) {
                if (avControl != null && avControl.getAvContext() != null && avControl.getAvContext().getAudioCtrl() != null) {
                    // 启动trae服务
                    avControl.getAvContext().getAudioCtrl().startTRAEService();
                }
                // inviteMember returns -1 when there is no member manager. When this first call
                // returns 0, the TRAE start and invite run a second time with the same room.
                int inviteMemberResult = avControl.inviteMember(roomId, "");
                if (0 == inviteMemberResult) {
                    if (NetworkUtils.isNetworkAvailable(CCPApplication.getInstance())) {
                        if (roomId != 0) {
                            if (avControl != null && avControl.getAvContext() != null && avControl.getAvContext().getAudioCtrl() != null) {
                                // 启动trae服务
                                avControl.getAvContext().getAudioCtrl().startTRAEService();
                            }
                            avControl.inviteMember(roomId, "");
                        }
                    }
                }
                // Reached whenever the network check passes and roomId is non-zero, whatever the
                // invite results were.
                CCPApplication.getInstance().startAvActivity(sessionId);
            }
        }
    }

    /**
     * 读取会诊成员并提示其ID
     */
    private void initData() {
        Intent intent = getIntent();
        List<ConsultationMember> members = (List<ConsultationMember>) intent.getSerializableExtra("consultationMember");
        roomId = intent.getLongExtra("roomId", 0);
        for (int i = 0; i < members.size(); i++) {
            userIds.add(members.get(i).getUserId());
        }
        ToastUtil.showToast(userIds.toString());
    }

    @Override
    public void onClick(View v) {

    }
}
