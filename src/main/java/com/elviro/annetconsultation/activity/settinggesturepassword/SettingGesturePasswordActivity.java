/*
 * Shows the gesture-password settings screen, which has two actions: back closes it, and create
 * opens the gesture creation screen and then closes this one. Each time the screen is created it
 * calls clear on the GestureLockManager singleton.
 */
package com.elviro.annetconsultation.activity.settinggesturepassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elviro.annetconsultation.activity.creategesturepassword.CreateGesturePasswordActivity;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.GestureLockManager;
import com.elviro.annetconsultationszxyyl.R;

/**
 * The presenter type parameter is Object, so the activity does all the work of this screen itself.
 */
public class SettingGesturePasswordActivity extends MVPBaseActivity<SettingGesturePasswordView, Object>
        implements View.OnClickListener, SettingGesturePasswordView {

    private Button createButton;

    private ImageView backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gesture_password);

        initViews();


        // Drops only unsaved settings: the stored gesture stays until the create screen saves a
        // new one, so leaving with back keeps the lock.
        GestureLockManager.getInstance(this).clear();
    }

    protected void initViews() {
        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(this);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // This screen finishes right after launching creation, so backing out of the creation
            // screen returns to whatever opened this one, not to this screen.
            case R.id.btn_create:
                startActivity(new Intent(this, CreateGesturePasswordActivity.class));
                finish();
                break;
        }
    }
}
