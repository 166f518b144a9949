/*
 * Base class for instant-messaging screens that turns numbered messages from TencentImHelper into
 * calls on overridable hook methods. A single static MessageHandler is created by the first
 * onCreate while the field is null and registered with the helper, and every message is sent to
 * whichever activity was last passed to setActivity. Each onCreate also asks for the new-friend
 * list and posts the result as code 106, which the handler ignores. The hooks do nothing unless a
 * subclass overrides them.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.DialogUtil;

import java.util.ArrayList;

public class IMBaseActivity extends BaseActivity {

    /**
     * Static, so it outlives any single activity and keeps a reference to the last registered one.
     */
    public static MessageHandler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IMBaseActivity.handler == null) {
            IMBaseActivity.handler = new MessageHandler();
            // Created in onCreate on the main thread, so the Handler binds to the main looper and
            // the hooks run on the UI thread.
            TencentImHelper.setMessageHandler(IMBaseActivity.handler);
        }
        TencentImHelper.getNewFriendList(new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Posted with code 106, which handleMessage passes over.
                IMBaseActivity.handler.obtainMessage(106, object).sendToTarget();
            }

            @Override
            public void onMessage(String message) {
            }
        });
    }

    /**
     * Subclasses call this to receive callbacks; until one registers, the handler drops every
     * message, and afterwards the activity registered last gets them.
     */
    public void setActivity(IMBaseActivity activity) {
        IMBaseActivity.handler.setActivity(activity);
    }

    public static class MessageHandler extends Handler {

        IMBaseActivity activity;

        public void setActivity(IMBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IMBaseActivity mActivity = this.activity;
            // Messages that arrive before any activity is registered are discarded, including the
            // default branch.
            if (mActivity != null) {
                switch (msg.what) {
                    case 100:

                        mActivity.onConnected();
                        break;
                    case 101:
                        // Each case casts msg.obj to its expected type, so a sender that posts a
                        // different type causes a ClassCastException here.
                        mActivity.onUsersUpdated((String[]) msg.obj);
                        break;
                    case 102:
                        mActivity.onTextReceived((String) msg.obj);
                        break;
                    case 103:
                        mActivity.onDisconnected();
                        break;
                    case 104:
                    case 106:
                        break;
                    case 105:
                        // Group events 105 and 109 carry their ids in the message's data bundle
                        // rather than in obj.
                        Bundle bundle = msg.getData();
                        String groupId = bundle.getString("groupId");
                        String groupName = bundle.getString("groupName");
                        mActivity.onGroupInfo(groupId, groupName);
                        break;
                    case 107:
                        mActivity.onKickedOut();
                        break;
                    case 109:
                        Bundle bundle1 = msg.getData();
                        String groupId1 = bundle1.getString("groupId");
                        bundle1.getString("groupName");
                        mActivity.onGroupDismissed(groupId1);
                        break;
                    case 110:

                        mActivity.onGroupMembersChanged((ArrayList<UserBaseInfoBean>) msg.obj);

                        break;
                    default:

                        // Any code without a case of its own only dismisses the progress dialog.
                        DialogUtil.dismissProgress();
                        break;
                }
            }
        }
    }

    /**
     * Default hooks are empty, so a subclass overrides only the events it needs.
     */
    protected void onConnected() {

    }

    protected void onDisconnected() {

    }

    protected void onUsersUpdated(String[] update) {

    }

    protected void onTextReceived(String text) {

    }

    protected void onKickedOut() {

    }

    protected void onGroupInfo(String groupId, String groupName) {

    }

    protected void onGroupDismissed(String groupId) {

    }

    protected void onGroupMembersChanged(ArrayList<UserBaseInfoBean> members) {

    }

}
