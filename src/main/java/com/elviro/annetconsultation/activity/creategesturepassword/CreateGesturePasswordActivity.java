/*
 * Collects a new gesture unlock pattern by having the user draw it twice, then hands the confirmed
 * pattern to the presenter for saving. The lock view's listener drives the flow: each partial
 * selection is mirrored in the tip widget, and each finished gesture advances or resets
 * attemptCount. When the presenter reports back, the result is written to the shared
 * GestureLockManager settings, and the screen closes on success and on failure.
 */
package com.elviro.annetconsultation.activity.creategesturepassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.ui.GestureLockManager;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.gesturepassword.GestureLockViewGroup;
import com.elviro.annetconsultation.view.gesturepassword.GesturePasswordTip;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class CreateGesturePasswordActivity extends MVPBaseActivity<CreateGesturePasswordContract.CreateGesturePasswordView,
        CreateGesturePasswordPresenter> implements View.OnClickListener,
        CreateGesturePasswordContract.CreateGesturePasswordView {
    private ImageView backButton;
    private GesturePasswordTip passwordTip;
    private TextView tipView;
    private GestureLockViewGroup lockView;
    /**
     * Counts successful draws since the last mismatch: 0 before any, 1 after the first recorded
     * pattern, 2 or more once a confirmation has been sent for saving.
     */
    private int attemptCount = 0;

    private GestureLockManager settings;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture_password);
        initViews();
        settings = GestureLockManager.getInstance(this);
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        passwordTip = (GesturePasswordTip) findViewById(R.id.gpt_tip);
        tipView = (TextView) findViewById(R.id.tv_tip);
        lockView = (GestureLockViewGroup) findViewById(R.id.glvg_password);
        lockView.setPasswordListener(new GestureLockViewGroup.GestureSelectionListener() {

            @Override
            public void onSelectionChanged(List<Integer> selectionPoints) {
                passwordTip.setPassword(selectionPoints);
            }

            @Override
            public void onFinished(boolean successful, List<Integer> pattern) {
                // A finished gesture with no pattern is ignored and leaves the count unchanged.
                if (pattern == null) {
                    return;
                }
                // Patterns under four points only show a toast and leave attemptCount unchanged,
                // so the user retries at the same step.
                if (pattern.size() < 4) {
                    Toast.makeText(CreateGesturePasswordActivity.this, "手势密码最少要有4位", Toast.LENGTH_SHORT).show();
                } else {
                    if (successful) {
                        attemptCount++;
                        // The first good draw becomes the view's expected answer for the next
                        // draw; any later successful draw goes to the presenter.
                        if (attemptCount == 1) {
                            lockView.setmAnswer(pattern);
                            tipView.setText(getString(R.string.create_password_again));
                        } else {
                            presenter.savePassword(pattern);
                        }
                    } else {
                        // A mismatch discards the stored answer and restarts from the first draw.
                        attemptCount = 0;
                        lockView.setmAnswer(null);
                        tipView.setText(getString(R.string.create_password_error));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onSetSuccess(String password) {
        Toast.makeText(CreateGesturePasswordActivity.this, "设置手势密码成功", Toast.LENGTH_SHORT).show();
        // Records lock type 2 and the pattern string returned by the presenter, then calls save()
        // before the screen closes.
        settings.setLockType(2);
        settings.setGesture(password);
        settings.save();
        finish();
    }

    @Override
    public void onSetFailure(String code, String message) {
        Toast.makeText(CreateGesturePasswordActivity.this, "设置手势密码失败", Toast.LENGTH_SHORT).show();
        // A failed save clears the lock settings, and the screen closes without a retry.
        settings.clear();
        finish();
    }
}
