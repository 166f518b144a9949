/*
 * Shows one photo category of a medical record as a grid and lets the user switch into a select
 * mode from the header. The activity only sets up the header bar and forwards clicks and the back
 * key to RecordImagePresenter, which owns the other views and all of the data. The presenter calls
 * back through setSelectMode to change the header's right-hand label.
 */
package com.elviro.annetconsultation.activity.recordimage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

public class RecordImageActivity extends
        MVPBaseActivity<RecordImageContract.RecordImageView, RecordImagePresenter> implements
        View.OnClickListener, RecordImageContract.RecordImageView {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews and bindViews, because both look up views by id
        // in it.
        setContentView(R.layout.activity_record_image);
        setupViews();
        presenter.bindViews(this);
        // loadData writes into the title view and the adapter that bindViews just set up, so it
        // has to run after bindViews.
        presenter.loadData();
    }

    private void setupViews() {
        initViews();
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(CommonUtil.getStringRes(R.string.record_select));
        rightText.setTextColor(getResources().getColor(R.color.common_font_blue));
        titleText.setText(CommonUtil.getStringRes(R.string.record_photo));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        presenter.onViewClick(view);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter sets the result and calls finish, and super.onKeyDown still runs
        // afterwards for the same key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            presenter.finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While selecting, the right header text offers cancel; otherwise it offers select again.
     */
    @Override public void setSelectMode(boolean selectMode) {
        if (selectMode) {
            rightText.setText(CommonUtil.getStringRes(R.string.annet_cancel));
        } else {
            rightText.setText(CommonUtil.getStringRes(R.string.record_select));
        }
    }
}
