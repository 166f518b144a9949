/*
 * Hosts the audio/video room screen by delegating to the application's shared QavsdkControl
 * session. onCreate builds the video layer under the root layout for the "sessionId" extra and
 * wires the hang-up button to leave the room. Resume, pause and destroy are forwarded to the
 * session so that it follows the activity's lifecycle.
 */
package com.elviro.annetconsultation.av.activity;

import android.os.Bundle;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.av.audio.QavsdkControl;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 音视频房间界面：显示房间成员的视频画面和语音成员
 */
public class AvActivity extends BaseActivity {
    private QavsdkControl avControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av);
        avControl = ((CCPApplication) getApplication()).getAvSession();
        avControl.initVideoLayer(getApplication(), findViewById(R.id.rl_av_root),
                getIntent().getStringExtra("sessionId"));
        findViewById(R.id.qav_bottombar_hangup).setOnClickListener(
                v -> ((CCPApplication) getApplication()).exitVideoRoom());
    }

    @Override
    protected void onResume() {
        super.onResume();
        avControl.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        avControl.onPause();
    }

    @Override
    protected void onDestroy() {
        // The session is told before the base class finishes destroying the activity.
        avControl.onDestroy();
        super.onDestroy();
    }
}
