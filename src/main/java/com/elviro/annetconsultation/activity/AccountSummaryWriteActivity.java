/*
 * Edits the account summary text. It receives the current text through the "strAccountSummary"
 * extra, fills in the field with it, and returns non-empty edits under the same key with result
 * code 1005. The header's right-hand text acts as a save action and is visible only while the
 * field holds text. Both back and save return the text, and empty text closes the screen without
 * setting a result.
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
 * 账号简介填写
 */
public class AccountSummaryWriteActivity extends BaseActivity implements View.OnClickListener {

    private EditText summaryEdit;
    private String summaryText;
    /**
     * The caller has to check for 1005 rather than RESULT_OK to read the returned summary.
     */
    private final int resultCode = 1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_summary_write);

        // initData must run first, because initView fills the field from summaryText.
        initData();
        initView();
    }

    private void initData() {

        Intent intStrAccountSummary = getIntent();
        summaryText = intStrAccountSummary.getStringExtra("strAccountSummary");
    }

    /**
     * 初始化标题栏和输入框
     */
    private void initView() {

        initViews();

        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.GONE);
        // Hidden at the start; the watcher shows it once the field holds text.
        rightText.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.account_summary));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);

        summaryEdit = (EditText) findViewById(R.id.et_account_summary_write);

        // 注册监听事件
        summaryEdit.addTextChangedListener(summaryWatcher);
        // The watcher is attached before this setText, so a non-empty prefill makes the save text
        // visible right away.
        if (!CommonUtil.isEmpty(summaryText)) {
            summaryEdit.setText(summaryText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_basehead_back:
            // Back also saves. If the text is empty, returnSummary sets no result, so the finish
            // below closes the screen with the default canceled result.
            summaryText = summaryEdit.getText().toString();
            Logger.logInfo(AccountExpertWriteActivity.class, CommonUtil.getStringRes(R.string.account_summary_add) + summaryText);
            returnSummary(summaryText);
            finish();
            break;
        case R.id.tv_basehead_right_text:
            // The save text is visible only for non-empty input, so this normally sets the result
            // and closes the screen through returnSummary.
            summaryText = summaryEdit.getText().toString();
            Logger.logInfo(AccountExpertWriteActivity.class, CommonUtil.getStringRes(R.string.account_summary_add) + summaryText);
            returnSummary(summaryText);
            break;
        default:
            break;
        }
    }

    private void returnSummary(String strData) {

        // Empty text produces no result and no finish, leaving the screen open.
        if (!CommonUtil.isEmpty(strData)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("strAccountSummary", strData);
            setResult(resultCode, returnIntent);
            finish();
        }
    }

    /**
     * 输入内容为空时隐藏右侧按钮
     */
    private TextWatcher summaryWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.logInfo(AccountExpertWriteActivity.class, "afterTextChanged--Editable--" + s);
            // Runs after every edit, so the save text's visibility always matches the field's
            // final content.
            if (CommonUtil.isEmpty(s.toString())) {
                rightText.setVisibility(View.INVISIBLE);
            } else {
                rightText.setVisibility(View.VISIBLE);
            }
        }
    };

}
