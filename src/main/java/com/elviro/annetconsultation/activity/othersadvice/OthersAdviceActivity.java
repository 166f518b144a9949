/*
 * Form for composing a single order and sending it on to a confirmation screen. Choosing a class,
 * a type or a frequency is handed to the presenter, which starts a picker activity for a result.
 * onActivityResult passes that result back to the presenter, which calls one of the show methods
 * to fill the matching text view. The tempAdvice flag holds whether the order is temporary or
 * long-term; it is passed to the class and type pickers, drives the term label and background, and
 * sets the order flag. submitAdvice reads every value back from the displayed views, so those
 * views hold the form's state.
 */
package com.elviro.annetconsultation.activity.othersadvice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultationszxyyl.R;

public class OthersAdviceActivity extends MVPBaseActivity<OthersAdviceContract.OthersAdviceView, OthersAdvicePresenter>
        implements View.OnClickListener, OthersAdviceContract.OthersAdviceView {

    private ImageView backButton;
    private TextView addAdviceButton;
    private TextView adviceTypeView;
    private TextView saveRemarkView;
    private TextView executeDeptView;
    private TextView adviceTypeName;
    /**
     * One-character term label that toggleAdviceTerm switches.
     */
    private TextView termLabel;

    private LinearLayout changeTypeLayout;
    private LinearLayout selectTypeLayout;
    private LinearLayout otherTypeLayout;
    private LinearLayout remarkLayout;
    private LinearLayout addRemarkLayout;
    private EditText adviceNameEdit;
    private EditText remarkEdit;
    private TextView frequencyCodeView;
    private TextView frequencyDescView;
    private LinearLayout frequencyLayout;
    private TextView startTimeView;
    private LinearLayout startTimeLayout;
    private TextView remarkView;

    /**
     * Supplied by the caller. It provides the executing department and is forwarded to the confirm
     * screen; confirmAdvice does nothing if it or its focus patient is null.
     */
    private NewHospitalBean hospitalBean;
    /**
     * Arrow next to the type selector; hidden at start and whenever the chosen class is "描述医嘱".
     */
    private ImageView typeArrow;
    /**
     * true for a temporary order, false for a long-term one; the form starts as temporary.
     */
    private boolean tempAdvice = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_advice);
        // Views must be bound before loadIntentData writes into them.
        initViews();
        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
        }
        if (hospitalBean != null) {
            // Shows the focus patient's department as the executing department. If the intent has
            // no hospitalBean, the view keeps its layout text.
            UiHelper.setTextViewValue(executeDeptView, hospitalBean.getFocusPatient().getDeptName());
        }
        // The start time defaults to the current time until the picker replaces it.
        UiHelper.setTextViewValue(startTimeView, DateUtil.formatChineseDateTime(System.currentTimeMillis()));
    }

    protected void initViews() {
        backButton = findViewById(R.id.iv_advice_quit);
        typeArrow = findViewById(R.id.iv_select_other_advice_type);
        typeArrow.setVisibility(View.GONE);
        addAdviceButton = findViewById(R.id.tv_add_advice);
        adviceTypeName = findViewById(R.id.tv_advice_type_name);
        termLabel = findViewById(R.id.tv_other_advice_type);
        adviceTypeView = findViewById(R.id.tv_advice_type);
        saveRemarkView = findViewById(R.id.tv_save_advice_remark);
        executeDeptView = findViewById(R.id.tv_advice_execute_dept);
        changeTypeLayout = findViewById(R.id.ll_other_advice_change_type);
        selectTypeLayout = findViewById(R.id.ll_select_advice_type);
        otherTypeLayout = findViewById(R.id.ll_select_other_advice_type);
        // Disabled until showAdviceClass receives a class other than "描述医嘱", so the type picker
        // cannot be opened first. A disabled view does not fire its click listener.
        otherTypeLayout.setEnabled(false);
        remarkLayout = findViewById(R.id.ll_advice_remark);
        addRemarkLayout = findViewById(R.id.ll_other_add_advice_remark);
        adviceNameEdit = findViewById(R.id.et_advice_name);
        remarkEdit = findViewById(R.id.et_advice_remark);
        frequencyCodeView = findViewById(R.id.tv_advice_frequency_code);
        frequencyDescView = findViewById(R.id.tv_advice_frequency_desc);
        frequencyLayout = findViewById(R.id.ll_advice_frequency);
        startTimeView = findViewById(R.id.tv_advice_start_time);
        startTimeLayout = findViewById(R.id.ll_advice_start_time);
        remarkView = findViewById(R.id.tv_advice_remark);

        backButton.setOnClickListener(this);
        saveRemarkView.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        changeTypeLayout.setOnClickListener(this);
        addRemarkLayout.setOnClickListener(this);
        selectTypeLayout.setOnClickListener(this);
        otherTypeLayout.setOnClickListener(this);
        frequencyLayout.setOnClickListener(this);
        addAdviceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advice_quit:
                finish();
                break;
            case R.id.ll_advice_frequency:
                presenter.openFrequencyPage();
                break;
            case R.id.ll_advice_start_time:
                presenter.showStartTimePicker();
                break;
            case R.id.ll_other_add_advice_remark:
                showRemarkInput();
                break;
            case R.id.ll_other_advice_change_type:
                toggleAdviceTerm();
                break;
            case R.id.ll_select_advice_type:
                presenter.openAdviceClassPage(tempAdvice);
                break;
            case R.id.ll_select_other_advice_type:
                selectOtherType();
                break;
            case R.id.tv_add_advice:
                submitAdvice();
                break;
            case R.id.tv_save_advice_remark:
                saveRemark();
                break;
        }
    }

    private void selectOtherType() {
        presenter.openAdviceTypePage(tempAdvice);
    }

    private void submitAdvice() {
        // Every field is read, trimmed, from what is displayed. Empty views give empty strings,
        // which are passed on unchanged.
        String ordClass = adviceTypeView.getText().toString().trim();
        // adviceTypeName holds the chosen type, while adviceTypeView holds the chosen class.
        String ordType = adviceTypeName.getText().toString().trim();
        String ordFrequence = frequencyCodeView.getText().toString().trim();
        // The frequency name, not its code, is stored as the order frequency.
        String freqValue = frequencyDescView.getText().toString().trim();
        String drugName = adviceNameEdit.getText().toString().trim();
        String startTime = startTimeView.getText().toString().trim();
        String remark = remarkView.getText().toString().trim();
        String executeDept = executeDeptView.getText().toString().trim();

        AdviceModelBean adviceModelBean = new AdviceModelBean();
        adviceModelBean.setOrderFrequence(freqValue);
        adviceModelBean.setStartTime(startTime);
        adviceModelBean.setDrugName(drugName);
        adviceModelBean.setDrugDept(executeDept);
        // The class goes where a drug order carries its drug type (西药, 中成药, ...).
        adviceModelBean.setDrugType(ordClass);
        adviceModelBean.setOrderType(ordType);
        adviceModelBean.setRemarks(remark);
        // Temporary orders get flag "2" and long-term orders get "1".
        adviceModelBean.setOrderFlag(tempAdvice ? "2" : "1");
        // A fresh random id is made on each submit, so tapping add twice gives two distinct
        // orders.
        adviceModelBean.setOrderId(CommonUtil.randomUuid());
        // The presenter only logs and returns if hospitalBean or its focus patient is null, so the
        // form stays open with no feedback.
        presenter.confirmAdvice(adviceModelBean, hospitalBean);
    }

    private void saveRemark() {
        String remark = remarkEdit.getText().toString().trim();
        // Copying the text into remarkView makes it part of the submitted order. Text left in the
        // edit box but not saved is not submitted.
        UiHelper.setTextViewValue(remarkView, remark);
        remarkLayout.setVisibility(View.GONE);
    }

    private void showRemarkInput() {
        // The panel opens only when hidden, so a second tap while it is open does nothing;
        // saveRemark is what hides it again.
        if (View.GONE == remarkLayout.getVisibility()) {
            remarkLayout.setVisibility(View.VISIBLE);
            EditText etRemark = remarkLayout.findViewById(R.id.et_advice_remark);
            etRemark.setFocusable(true);
            etRemark.setFocusableInTouchMode(true);
            etRemark.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state rather than forcing it open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void toggleAdviceTerm() {
        // The flag is flipped last, so every choice here reads the old value and shows the new
        // term. Leaving temporary picks the long-advice shape and the label "长"; leaving long-term
        // picks the temp-advice shape and "临".
        Drawable layoutDrawable = getResources().getDrawable(
                tempAdvice ? R.drawable.shape_blue_long_advice_type : R.drawable.shape_green_temp_advice_type);
        changeTypeLayout.setBackground(layoutDrawable);
        String adviceClass = adviceTypeView.getText().toString();
        UiHelper.setTextViewValue(termLabel, tempAdvice ? "长" : "临");
        // Only the "描述医嘱" class gets a fixed type name per term, so it is rewritten here; for
        // example, a temporary order becomes "嘱托长嘱". For other classes the chosen type stays as it
        // was.
        if (adviceClass.equals("描述医嘱")) {
            UiHelper.setTextViewValue(adviceTypeName, tempAdvice ? "嘱托长嘱" : "嘱托临嘱");
        }
        // The arrow is shown for any other class text, including an empty one before any class has
        // been picked.
        typeArrow.setVisibility(adviceClass.equals("描述医嘱") ? View.GONE : View.VISIBLE);
        tempAdvice = !tempAdvice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every picker result is routed through the presenter, which matches request and result
        // codes.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showAdviceClass(AdviceClassBean adviceClassBean) {
        UiHelper.setTextViewValue(adviceTypeView, adviceClassBean.getOrderName());
        if ("描述医嘱".equals(adviceClassBean.getOrderName())) {
            // The fixed type name follows the current term, and the type picker is disabled with
            // its arrow hidden.
            UiHelper.setTextViewValue(adviceTypeName, tempAdvice ? "嘱托临嘱" : "嘱托长嘱");
            typeArrow.setVisibility(View.GONE);
            otherTypeLayout.setEnabled(false);
        } else {
            typeArrow.setVisibility(View.VISIBLE);
            // Any other class enables the type picker; a type chosen earlier stays on screen until
            // a new one is picked.
            otherTypeLayout.setEnabled(true);
        }
    }

    @Override
    public void showFrequency(FrequencyBean frequencyBean) {
        // The code and the name go into separate views, and only the name reaches the submitted
        // order.
        UiHelper.setTextViewValue(frequencyCodeView, frequencyBean.getFreqCode());
        UiHelper.setTextViewValue(frequencyDescView, frequencyBean.getFreqName());
    }

    @Override
    public void showStartTime(String dateTime) {
        UiHelper.setTextViewValue(startTimeView, dateTime);
    }

    @Override
    public void showAdviceType(AdviceTypeBean adviceTypeBean) {
        UiHelper.setTextViewValue(adviceTypeName, adviceTypeBean.getOrderName());
    }

}
