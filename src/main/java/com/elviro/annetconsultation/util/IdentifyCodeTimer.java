/*
 * Runs the countdown on a verification-code text view. On each tick it disables the view, grays it
 * and shows the remaining whole seconds. On finish it re-enables the view with a blue background
 * and a retry label. The caller sets the total and the tick interval in the constructor and then
 * starts the timer.
 */
package com.elviro.annetconsultation.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

public class IdentifyCodeTimer extends CountDownTimer {

    private TextView textView;

    public IdentifyCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates, so 59500 ms left shows "59".
        textView.setText(millisUntilFinished / 1000 + "");
        textView.setBackgroundResource(R.drawable.shape_identify_gray);
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setClickable(true);
        textView.setBackgroundResource(R.drawable.shape_identify_blue);
    }
}
