/*
 * Base fragment that remembers its host activity and routes user-info messages from the session
 * manager to subclasses. In onCreate it builds one MessageHandler and registers it with
 * AppSessionManager. A message whose what is 100 carries a list of UserBaseInfoBean, which the
 * handler passes to showUserInfos for subclasses to override. Permission results go to
 * PermissionUtil before the superclass sees them.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.common.PermissionUtil;
import com.elviro.annetconsultation.tencent.AppSessionManager;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    /**
     * Inner handler bound to its enclosing fragment; it is built without a Looper argument in
     * onCreate, so it runs on the thread that calls onCreate.
     */
    public class MessageHandler extends Handler {

        private BaseFragment owner = BaseFragment.this;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (owner != null) {
                switch (msg.what) {
                    // Code 100 is the only message acted on; its obj must be an ArrayList of
                    // UserBaseInfoBean or the unchecked cast fails on first element access.
                    case 100:
                        ArrayList<UserBaseInfoBean> userBaseInfos = (ArrayList<UserBaseInfoBean>) msg.obj;
                        owner.showUserInfos(userBaseInfos);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private Activity activity;

    private MessageHandler messageHandler;

    /**
     *  Fragment加载在Activity上时，会执行该方法
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public Activity getAttachedActivity() {
        return this.activity;
    }

    /**
     *  Fragment被创建时，会执行该方法
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the existing handler if onCreate runs again on the same instance, so only one
        // handler per fragment is registered.
        if (messageHandler == null) {
            messageHandler = new MessageHandler();
        }
        AppSessionManager.getInstance().setListener(messageHandler);
    }

    /**
     * Empty default, so fragments that do not override it silently ignore user-info messages.
     */
    protected void showUserInfos(ArrayList<UserBaseInfoBean> userBaseInfos) {

    }

    /**
     * 权限请求结果先交给 PermissionUtil 处理，再交给父类
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtil.handleResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
