/*
 * Builds one medical order for a drug. The drug, hospital and temporary-or-long-term flag arrive
 * in the starting intent and prefill the form. Each selector row (drug room, frequency, start
 * time, usage, order type, remark) delegates to the presenter. The presenter reports choices back
 * through the show* callbacks or through onActivityResult, which is forwarded to it. On submit,
 * the values are read from the displayed texts into an AdviceModelBean, which goes to the
 * presenter together with the hospital.
 */
package com.elviro.annetconsultation.activity.createadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;
import com.drawable.text.TextIconFactory;

public class CreateAdviceActivity extends MVPBaseActivity<CreateAdviceContract.CreateAdviceView,CreateAdvicePresenter>
        implements View.OnClickListener, CreateAdviceContract.CreateAdviceView {

    /**
     * typeImage shows the temporary or long-term marker icon.
     */
    private ImageView typeImage,quitImage;
    private TextView addAdviceText,executeDeptText;
    //药品相关
    private AdviceDrugBean adviceDrug;
    private TextView adviceTypeText,drugNameText,drugTypeText,itemGradeText,specsText;
    private LinearLayout changeTypeLayout;

    //是否是临时医嘱
    private boolean isTempAdvice = true;

    private LinearLayout skinTestLayout;
    private ImageView skinTestImage;
    /**
     * Flipped on every tap of the skin test row and sent as "1" or "0" on submit.
     */
    private boolean skinTestChecked = false;

    private LinearLayout allUnitLayout;
    private EditText dosageEdit ,remarkEdit;
    private TextView doseUnitText;

    private LinearLayout frequencyLayout;
    private TextView frequencyCodeText,frequencyDescText;


    private LinearLayout totalAmountLayout;
    private TextView totalNumText,totalUnitText;

    private LinearLayout usageLayout;
    private TextView usageDescText;

    private LinearLayout startTimeLayout;
    private TextView startTimeText;

    private LinearLayout drugRoomLayout;
    private TextView drugRoomText;

    private LinearLayout remarkLayout;
    private TextView remarkText, saveRemarkText;
    /**
     * Supplies the focused patient's department in showDrugInfo and goes to the presenter with the
     * submitted order.
     */
    private NewHospitalBean hospitalBean;

    /**
     * findViews must run first, because loadIntentData writes drug details into those views.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_advice);
        findViews();
        loadIntentData();

    }

    /**
     * A missing "isTempAdvice" extra defaults to a temporary order. Without "adviceDrugBean" the
     * form stays blank.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            adviceDrug = (AdviceDrugBean) intent.getSerializableExtra("adviceDrugBean");
            hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
            isTempAdvice = intent.getBooleanExtra("isTempAdvice",true);
            if(adviceDrug != null) {
                showDrugInfo(adviceDrug);
            }
        }
    }

    /**
     * 设置药品的信息
     */
    private void showDrugInfo(AdviceDrugBean drug) {
        UiHelper.setTextViewValue(drugNameText,drug.getDrugName());
        UiHelper.setTextViewValue(drugTypeText,drug.getDrugType());
        UiHelper.setTextViewValue(itemGradeText,drug.getItemGrade());
        UiHelper.setTextViewValue(specsText,drug.getSpecs());

        UiHelper.setTextViewValue(totalNumText,drug.getPackQty());
        UiHelper.setTextViewValue(totalUnitText,drug.getPackUnit());

        UiHelper.setTextViewValue(dosageEdit,drug.getBaseDose());
        UiHelper.setTextViewValue(doseUnitText,drug.getDoseUnit());
        UiHelper.setTextViewValue(executeDeptText,hospitalBean.getFocusPatient().getDeptName());

        String startTime = DateUtil.formatDateTime(System.currentTimeMillis());
        UiHelper.setTextViewValue(startTimeText,startTime);

        // "临" on one color marks a temporary order and "长" on another marks a long-term one. This
        // replaces the default icon set in findViews.
        String type = isTempAdvice ? "临" : "长";
        int color = isTempAdvice ? getResources().getColor(R.color.anesthesia_state) : getResources().getColor(R.color.common_bg_blue);
        //设置长临医嘱标识
        typeImage.setImageDrawable(TextIconFactory.getInstance().createIcon(type,color));
    }

    private void findViews() {
        quitImage = (ImageView)findViewById(R.id.iv_advice_quit);
        typeImage = (ImageView)findViewById(R.id.iv_advice_type);
        skinTestImage = (ImageView)findViewById(R.id.iv_skin_test);
        addAdviceText = (TextView)findViewById(R.id.tv_add_advice);
        executeDeptText = (TextView)findViewById(R.id.tv_advice_execute_dept);
        adviceTypeText = (TextView)findViewById(R.id.tv_advice_type);
        drugNameText = (TextView)findViewById(R.id.tv_drug_name);
        drugTypeText = (TextView)findViewById(R.id.tv_drug_type);
        //项目等级
        itemGradeText = (TextView)findViewById(R.id.tv_drug_item_grade);
        //specification
        specsText = (TextView)findViewById(R.id.tv_drug_specs);
        //dosage
        dosageEdit = (EditText) findViewById(R.id.et_advice_per_dosage);
        //remark
        remarkEdit = (EditText)findViewById(R.id.et_advice_remark);
        //dose unit
        doseUnitText = (TextView)findViewById(R.id.tv_advice_drug_unit);
        //frequency code
        frequencyCodeText = (TextView)findViewById(R.id.tv_advice_frequency_code);
        //frequency desc
        frequencyDescText = (TextView)findViewById(R.id.tv_advice_frequency_desc);


        skinTestLayout = (LinearLayout) findViewById(R.id.ll_skin_test);
        allUnitLayout = (LinearLayout) findViewById(R.id.ll_advice_drug_all_unit);
        changeTypeLayout = (LinearLayout) findViewById(R.id.ll_change_advice_type);
        frequencyLayout = (LinearLayout) findViewById(R.id.ll_advice_frequency);
        //total number
        totalNumText = (TextView)findViewById(R.id.tv_advice_all_num);
        //total unit
        totalUnitText = (TextView)findViewById(R.id.tv_advice_all_unit);
        totalAmountLayout = (LinearLayout) findViewById(R.id.ll_advice_all_amount);

        usageDescText = (TextView) findViewById(R.id.tv_advice_usage_desc);
        usageLayout = (LinearLayout) findViewById(R.id.ll_advice_usage);
        //start time
        startTimeText = (TextView) findViewById(R.id.tv_advice_start_time);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_advice_start_time);
        //drug room
        drugRoomText = (TextView)findViewById(R.id.tv_advice_drug_room);
        drugRoomLayout = (LinearLayout) findViewById(R.id.ll_advice_drug_room);
        //remark edit
        remarkText = (TextView) findViewById(R.id.tv_advice_remark);
        saveRemarkText = (TextView)findViewById(R.id.tv_save_advice_remark);
        remarkLayout = (LinearLayout)findViewById(R.id.ll_advice_remark);

        // Default icon before intent data is read. Only showDrugInfo replaces it, so it stays when
        // no drug is passed.
        typeImage.setImageDrawable(TextIconFactory.getInstance().createIcon("临",getResources().getColor(R.color.anesthesia_state)));

        quitImage.setOnClickListener(this);
        remarkText.setOnClickListener(this);
        addAdviceText.setOnClickListener(this);
        saveRemarkText.setOnClickListener(this);

        changeTypeLayout.setOnClickListener(this);
        skinTestLayout.setOnClickListener(this);
        frequencyLayout.setOnClickListener(this);
        allUnitLayout.setOnClickListener(this);
        usageLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        drugRoomLayout.setOnClickListener(this);



    }

    /**
     * Selection rows only ask the presenter to open a picker. The chosen value comes back later
     * through a show* callback.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advice_quit:
                finish();
                break;
            case R.id.ll_advice_drug_room:
                presenter.openDrugRoomSelect(adviceDrug);
                break;
            case R.id.ll_advice_frequency:
                presenter.openFrequencySelect();
                break;
            case R.id.ll_advice_start_time:
                presenter.showStartTimePicker();
                break;
            case R.id.ll_advice_usage:
                presenter.openUsageSearch();
                break;
            case R.id.ll_change_advice_type:
                // The current temporary flag goes to the presenter so the type picker can work
                // from it.
                presenter.openAdviceTypeSelect(isTempAdvice);
                break;
            case R.id.ll_skin_test:
                toggleSkinTest();
                break;
            case R.id.tv_add_advice:
                submitAdvice();
                break;
            case R.id.tv_advice_remark:
                presenter.showRemarkInput(remarkLayout);
                break;
            case R.id.tv_save_advice_remark:
                // Submit reads remarkText, not remarkEdit, so typed text counts only once it is
                // shown in remarkText.
                presenter.saveRemark(remarkText,remarkEdit,remarkLayout);
                break;
            default:
                break;
        }
    }

    /**
     * 点击勾选或取消皮试时执行的方法
     */
    private void toggleSkinTest() {
        // The icon is picked from the state before the flip. For example, when unchecked (false),
        // the blue check is shown and the flag becomes true.
        int imageId = skinTestChecked ? R.drawable.ic_circle_grey_12 : R.drawable.ic_check_blue_12;
        skinTestImage.setImageResource(imageId);
        //取反
        skinTestChecked = !skinTestChecked;
    }

    /**
     * 新增医嘱
     */
    private void submitAdvice() {
        // Every value is taken from the text currently displayed, so a field never filled is
        // submitted as an empty string.
        String dosage = dosageEdit.getText().toString().trim();
        String frequencyCode = frequencyCodeText.getText().toString().trim();
        String frequencyDesc = frequencyDescText.getText().toString().trim();
        String totalNumber = totalNumText.getText().toString().trim();
        String usageDesc = usageDescText.getText().toString().trim();
        String startTime = startTimeText.getText().toString().trim();
        String drugStore = drugRoomText.getText().toString().trim();
        String remark = remarkText.getText().toString().trim();
        String orderType = adviceTypeText.getText().toString().trim();

        AdviceModelBean am = new AdviceModelBean();
        am.setOnceDosage(dosage);

        // The frequency's display name is stored as the order frequency.
        am.setOrderFrequence(frequencyDesc);

        am.setTotalDose(totalNumber);
        am.setUsage(usageDesc);
        am.setStartTime(startTime);
        am.setDrugDept(drugStore);
        am.setRemarks(remark);
        // The order type is the name shown by showAdviceType.
        am.setOrderType(orderType);
        // The hospital's skin test flag: "1" checked, "0" not.
        am.setSkinTest(skinTestChecked ? "1" : "0");
        // Order flag "2" marks a temporary order and "1" a long-term one.
        am.setOrderFlag(isTempAdvice ? "2" : "1");

        // adviceDrug stays null when the intent carried no "adviceDrugBean"; the drug fields
        // are then left unset.
        if(adviceDrug != null) {
            am.setDrugName(adviceDrug.getDrugName());
            am.setDrugType(adviceDrug.getDrugType());
        }

        // A fresh id is generated on each submit, so two taps produce two orders with different
        // ids.
        am.setOrderId(CommonUtil.randomUuid());

        presenter.returnAdviceModel(am,hospitalBean);

    }

    @Override public void showStartTime(String startTime) {
        UiHelper.setTextViewValue(startTimeText,startTime);
    }

    /**
     * Only the department name is kept, and it is what submitAdvice sends as the drug department.
     */
    @Override public void showDrugRoom(DrugStoreBean drugStore) {
        UiHelper.setTextViewValue(drugRoomText,drugStore.getDrugDeptName());
    }

    @Override public void showUsage(AdviceUsageBean usage) {
        UiHelper.setTextViewValue(usageDescText,usage.getUsageName());
    }

    /**
     * Both code and name are shown, but only the name is submitted.
     */
    @Override public void showFrequency(FrequencyBean frequency) {
        UiHelper.setTextViewValue(frequencyCodeText,frequency.getFreqCode());
        UiHelper.setTextViewValue(frequencyDescText,frequency.getFreqName());
    }

    @Override public void showAdviceType(AdviceTypeBean adviceType) {
        UiHelper.setTextViewValue(adviceTypeText,adviceType.getOrderName());
    }

    /**
     * All results are forwarded, so the presenter must tell its own request codes apart.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode,resultCode,data);
    }

}
