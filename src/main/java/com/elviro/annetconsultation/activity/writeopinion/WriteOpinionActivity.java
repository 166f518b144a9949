/*
 * A fullscreen activity for writing a consultation opinion, which hands its work to
 * WriteOpinionPresenter. onCreate binds the views and registers the activity with EventBus. It
 * then reads the consultation id before loading the saved draft, because the draft lookup depends
 * on that id. Events arrive on the main thread and are forwarded to the presenter, and onDestroy
 * unregisters and saves the current text as the draft.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.elviro.annetconsultation.engine.event.ParamWrapper;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 填写会诊意见
 */

public class WriteOpinionActivity extends MVPBaseActivity<WriteOpinionView, WriteOpinionPresenter> implements WriteOpinionView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_write_opinion);

        // bindView must run first, because every later presenter call uses the activity and views
        // it stores.
        presenter.bindView(this);
        presenter.registerEventBus();
        presenter.loadConsultationId();
        presenter.loadOpinion();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParamWrapper value) {
        presenter.onMessageEvent(value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregisterEventBus();
        presenter.saveOpinion();
    }
}
