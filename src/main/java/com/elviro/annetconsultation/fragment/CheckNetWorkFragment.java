package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elviro.annetconsultation.engine.event.EventWrapper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.tencent.ForegroundMonitor;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultationszxyyl.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adds or removes the tip view in the window manager.
 */
public class CheckNetWorkFragment extends Fragment {
    /**
     * The window manager, layout params and tip view are all set in initTipView and stay null
     * until onActivityCreated runs.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View tipView;
    protected Activity activity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initTipView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed fragment that would still try
        // to update the window.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The overlay is added to the window manager directly, outside the fragment's view tree,
        // so it has to be removed explicitly or it stays on screen after the fragment leaves.
        if (tipView != null && tipView.getParent() != null) {
            windowManager.removeView(tipView);
        }
    }

    /**
     * Delivered on the main thread because adding and removing window views must happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventWrapper eventData) {
        Object object = eventData.getValue();
        // Events with a null payload are ignored; any non-null payload triggers a fresh check of
        // login and foreground state rather than being interpreted itself.
        if (object != null) {
            Logger.logInfo("msgEvent：" + object );
            boolean loggedIn = IMConfig.loggedIn;
            boolean foreground = ForegroundMonitor.getInstance().isForeground();
            // The tip shows only when the user is not logged in and the app is in the foreground:
            // loggedIn false with foreground true shows it, while loggedIn true or foreground
            // false removes it.
            updateTipVisibility(!loggedIn && foreground);
        }
    }

    private void updateTipVisibility(boolean isVisible) {
        if (windowManager != null) {
            if (isVisible) {
                // A view that already has a parent is already in the window, and adding it a
                // second time would fail, so it is added only when detached.
                if (tipView.getParent() == null) {
                    windowManager.addView(tipView, layoutParams);
                }
            } else {
                if (tipView != null && tipView.getParent() != null) {
                    windowManager.removeView(tipView);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initTipView() {
        tipView = activity.getLayoutInflater().inflate(R.layout.layout_network_tip, null);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Full-width, content-height overlay of a system-level window type, not focusable or
        // touchable so touches pass through to the app beneath, laid out over the full screen with
        // a translucent pixel format.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT
        );
        // Pins the overlay to the top edge with no offset.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }
}
