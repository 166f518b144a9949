/*
 * Shows a video tip. The finish button saves the "don't show again" choice as the boolean NO_TIP
 * in the VIDEO_NO_TIP preferences and returns RESULT_OK. Tapping the no-tip row flips the choice
 * and its check icon.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

public class VideoTipActivity extends BaseActivity implements View.OnClickListener {

    private View noTipLayout, finishButton;

    private ImageView noTipIcon;

    /**
     * Starts as true, so NO_TIP is saved as true unless the row is tapped an odd number of times.
     */
    private boolean noTip = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_tip);
        finishButton = findViewById(R.id.ll_finsh);
        finishButton.setOnClickListener(this);
        noTipLayout = findViewById(R.id.ll_no_tip);
        noTipLayout.setOnClickListener(this);
        noTipIcon = findViewById(R.id.iv_no_tip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_finsh:
                // The icon is refreshed to the saved state before the screen closes.
                updateNoTipIcon();
                SharedPreferences preferences = getSharedPreferences("VIDEO_NO_TIP", Context.MODE_APPEND);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("NO_TIP", noTip);
                Logger.logInfo("is no tip:" + noTip);
                // apply writes the preference to disk asynchronously.
                editor.apply();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_no_tip:
                noTip = !noTip;
                updateNoTipIcon();
                break;
            default:
                break;
        }
    }


    private void updateNoTipIcon() {
        if (noTip) {
            noTipIcon.setBackgroundResource(R.drawable.annet_general_check_blue);
        } else {
            noTipIcon.setBackgroundResource(R.drawable.annet_check_circle_grey);
        }
    }
}
