/*
 * Toggles two service switches, image-text and phone consultation, by swapping each icon's
 * background between on and off drawables. Each button has its own boolean flag that flips on
 * every tap. The state lives only in these fields and is not saved or sent anywhere.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultationszxyyl.R;

public class ServiceConfigActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_on_off_button1, iv_on_off_button2;

    /**
     * Both flags start false. The first tap on a button sets its background to off_button and its
     * flag to true, and the next tap sets on_button and false again.
     */
    private boolean button_1_flag = false;
    private boolean button_2_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_config);
        initView();
    }

    private void initView() {
        iv_on_off_button1 = (ImageView) findViewById(R.id.iv_service_image_text_consultation);
        iv_on_off_button2 = (ImageView) findViewById(R.id.iv_service_phone_consultation);

        iv_on_off_button1.setOnClickListener(this);
        iv_on_off_button2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_service_image_text_consultation:
                if (!button_1_flag) {
                    iv_on_off_button1.setBackgroundResource(R.drawable.off_button);
                    button_1_flag = true;
                } else {
                    iv_on_off_button1.setBackgroundResource(R.drawable.on_button);
                    button_1_flag = false;
                }
                break;
            case R.id.iv_service_phone_consultation:
                if (!button_2_flag) {
                    iv_on_off_button2.setBackgroundResource(R.drawable.off_button);
                    button_2_flag = true;
                } else {
                    iv_on_off_button2.setBackgroundResource(R.drawable.on_button);
                    button_2_flag = false;
                }
                break;
            default:
                break;
        }
    }
}
