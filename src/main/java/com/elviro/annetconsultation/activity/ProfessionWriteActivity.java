/*
 * Lets the user type a custom professional title. afterTextChanged shows the header's right text
 * only while the input is non-empty. Both that text and the back icon send the typed value through
 * returnInput, which attaches it as "strInputProfession" with result code 1001 when non-empty, and
 * then always closes the screen.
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

/**
 * 编写职称
 */
public class ProfessionWriteActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText inputEdit;
    private String otherProfession;
    /**
     * Same value as ProfessionActivity's result code, but the extra key differs.
     */
    private final int resultCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession_write);
        // 初始化页面
        initView();
    }

    private void initView() {
        initViews();
        // 设置头部
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.GONE);
        // Hidden until text is typed. INVISIBLE keeps its space in the header.
        rightText.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.write_positional));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.et_input_profession);
        inputEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                // Back does not discard the input: a typed title is still returned, exactly as
                // with the right text.
                otherProfession = inputEdit.getText().toString();
                Logger.logInfo(ProfessionWriteActivity.class, "设置的其他职称" + otherProfession);
                returnInput(otherProfession);
                break;
            case R.id.tv_basehead_right_text:
                otherProfession = inputEdit.getText().toString();
                Logger.logInfo(ProfessionWriteActivity.class, "设置的其他职称" + otherProfession);
                returnInput(otherProfession);
                break;
            default:
                break;
        }
    }

    private void returnInput(String inputString) {
        // With empty input no result is set, so the caller receives the default cancelled result
        // while the screen still closes.
        if (!CommonUtil.isEmpty(inputString)) {
            Intent intent = new Intent();
            intent.putExtra("strInputProfession", inputString);
            setResult(resultCode, intent);
        }
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // Hiding the right text on empty input prevents confirming from it, although back still
        // calls returnInput.
        if (CommonUtil.isEmpty(content)) {
            rightText.setVisibility(View.INVISIBLE);
        } else {
            rightText.setVisibility(View.VISIBLE);
        }
    }
}
