/*
 * Edits the expert text (擅长) received in the strAccountExpert extra and returns it under the same
 * key with result code 1003. The header's right text acts as the save action and is visible only
 * while the input is non-empty. Back returns the text exactly as it was received.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

public class AccountExpertWriteActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEditText;

    private final int resultCode = 1003;
    private String expertText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_expert_write);
        // initData runs first because initView prefills the input from expertText.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Null when the extra is absent; the input then starts empty.
        expertText = intent.getStringExtra("strAccountExpert");
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.accout_expert));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);

        inputEditText = (EditText) findViewById(R.id.et_account_expert_write);
        // The watcher is attached before setText, so prefilled text already makes the save action
        // visible.
        inputEditText.addTextChangedListener(textWatcher);
        if (!CommonUtil.isEmpty(expertText)) {
            inputEditText.setText(expertText);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.logInfo(AccountExpertWriteActivity.class, "afterTextChanged--Editable--" + s);
            if (CommonUtil.isEmpty(s.toString())) {
                rightText.setVisibility(View.INVISIBLE);
            } else {
                rightText.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                // Back hands back the unedited text. When that text is empty no result is set, and
                // the finish call below still closes the screen.
                finishWithResult(expertText);
                finish();
                break;
            case R.id.tv_basehead_right_text:
                // Saving stores the typed text in expertText before returning it.
                expertText = inputEditText.getText().toString();
                Logger.logInfo(AccountExpertWriteActivity.class, "擅长：" + expertText);
                finishWithResult(expertText);
                break;
            default:break;
        }
    }

    /**
     * Sets the result and finishes only for non-empty content. Empty content leaves the screen
     * open when this is called from the save action.
     */
    private void finishWithResult(String content) {
        if(!CommonUtil.isEmpty(content)) {
            Intent intent = new Intent();
            intent.putExtra("strAccountExpert", content);
            setResult(resultCode, intent);
            finish();
        }
    }
}
