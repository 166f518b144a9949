/*
 * Shows the first screen of a scan-then-dictate flow: a title bar, an animated waveform and a
 * start button that asks the presenter to open a scanner for a result. A single-thread scheduler
 * started in onCreate sets the waveform amplitude on its own thread until onDestroy shuts it down.
 * Every activity result is passed unchanged to the presenter, which decides whether it is a scan
 * result and where to go next.
 */
package com.elviro.annetconsultation.activity.smartinput;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.fragment.smartnote.view.WaveformView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SmartInputActivity extends MVPBaseActivity<SmartInputContract.SmartInputView, SmartInputPresenter> implements View.OnClickListener, SmartInputContract.SmartInputView
{
    private WaveformView waveformView;
    private TextView startInputText;
    /**
     * Null until onCreate starts it; onDestroy checks for null before shutting it down.
     */
    private ScheduledExecutorService waveTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_input);
        initView();

        // Must follow initView, because the scheduled task reads waveformView and would hit null
        // if it ran first.
        startWaveTimer();
    }

    private void startWaveTimer() {
        Runnable scanTask = new Runnable() {
            public void run() {
                // Keep the waveform animating at a fixed amplitude
                waveformView.setAmplitude(1.5f);
            }
        };

        waveTimer = Executors.newSingleThreadScheduledExecutor();
        // The first run comes 100 ms after onCreate and then one every 100 ms, about ten amplitude
        // updates a second, all at the same 1.5f value.
        waveTimer.
                scheduleAtFixedRate(scanTask, 100, 100, TimeUnit.MILLISECONDS);
    }

    private void initView() {
        // Sets up the shared head bar fields (headBar, backIcon, rightIcon, titleText) that the
        // lines below style.
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, "智能语音输入法");
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        waveformView = (WaveformView) findViewById(R.id.waveform_view);
        waveformView.setWaveCount(4);

        startInputText = (TextView) findViewById(R.id.tv_start_input);
        startInputText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (waveTimer != null) {
            // shutdownNow stops further runs so the task no longer touches the view after the
            // screen is gone.
            waveTimer.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All request codes are forwarded; the presenter ignores any that do not match its own.
        presenter.onScanResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_start_input:
                presenter.openScanner();
                break;
        }
    }
}
