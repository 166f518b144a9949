/*
 * Lets the user edit an imaging report's findings and conclusion, prefilled from the "report" and
 * "conclusion" extras. The header's right text button sends the edited text to ChatActivity. The
 * "conclusion" extra fills the inspection-report field and "report" fills the examination-findings
 * field, and onClick reads both back the same way.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

public class PacsModeActivity extends BaseActivity implements View.OnClickListener {
    private EditText examineFindingsEdit, inspectionReportEdit;

    private String conclusion = "", report = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs_mode);
        initData();
        initView();
    }

    /**
     * Only reads the extras. It must run before initView, which fills the fields from them.
     */
    private void initData() {
        conclusion = getIntent().getStringExtra("conclusion");
        report = getIntent().getStringExtra("report");
    }

    private void initView() {
        // initViews from BaseActivity must run first, because it sets the headBar, titleText and
        // icon fields used below.
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        titleText.setText(CommonUtil.getStringRes(R.string.pacs_report_mode));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        backIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("确定");
        rightText.setOnClickListener(this);


        examineFindingsEdit = (EditText) findViewById(R.id.et_examine_findings);
        inspectionReportEdit = (EditText) findViewById(R.id.et_inspection_report);

        // Empty or missing extras leave the fields blank and never write null into them.
        if(!CommonUtil.isEmpty(conclusion)){
            inspectionReportEdit.setText(conclusion);
        }
        if(!CommonUtil.isEmpty(report)){
            examineFindingsEdit.setText(report);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_basehead_right_text:


                // The current field contents replace the prefilled values, even if the user left
                // them unchanged.
                report = examineFindingsEdit.getText().toString();
                conclusion = inspectionReportEdit.getText().toString();
                Intent intent = new Intent();
                intent.setClass(PacsModeActivity.this, ChatActivity.class);
                intent.putExtra("conclusion", conclusion);
                intent.putExtra("report", report);
                // The "from" tag tells ChatActivity where the text came from; the skip path in
                // PacsModeList sends the same tag.
                intent.putExtra("from", "PacsModeActivity");
                startActivity(intent);
                break;
        }
    }
}
