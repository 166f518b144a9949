/*
 * Screen for ordering long-term or temporary medical advice for one inpatient, passed in as a
 * serialized NewHospitalBean. It shows the patient's details and a tag cloud of past search
 * strings, filtered by the selected temporary or long tab. Its buttons go through AdvicePresenter
 * to open the search, other-advice and confirm screens. onResume reloads the cached
 * "SearchAdviceHistory" list and refilters it into searchTags, which tagAdapter renders. Results
 * from other screens go to the presenter, which calls back toggleAdviceType and updateAddCount.
 */
package com.elviro.annetconsultation.activity.advice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchadvice.FloatAdvice;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.SearchAdviceBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.tagview.TagAdapter;
import com.elviro.annetconsultation.view.tagview.TagFlowLayout;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class AdviceActivity extends MVPBaseActivity<AdviceContract.AdviceView, AdvicePresenter> implements View.OnClickListener, AdviceContract.AdviceView, TagFlowLayout.OnTagClickListener {

    private TextView patientNameView; //患者姓名
    private TextView patientBedView; //患者床号
    private ImageView patientGenderView; //患者性别
    private TextView patientAgeView; //患者年龄
    private TextView patientDeptView; //患者所在科室
    private TextView patientIdView; //住院ID
    private TextView patientTimeView; //入院时间
    private TextView patientDaysView; //住院天数
    private LinearLayout otherAdviceLayout; //其他长期/临时医嘱
    private LinearLayout groupAdviceLayout; //常用医嘱组套
    private RelativeLayout tempAdviceLayout; //开临时医嘱按钮
    private RelativeLayout longAdviceLayout; //开长期医嘱按钮
    private View tempIndexView; //开临时医嘱角标
    private View longIndexView; //开长期医嘱角标
    private FloatAdvice addAdviceButton; //悬浮按钮，带添加医嘱数量提示
    private TagFlowLayout searchTagLayout;
    private NewHospitalBean hospitalBean;
    private LayoutInflater inflater;
    private ImageView backButton; //左上角返回按钮
    private ImageView clearHistoryButton; //清空搜索历史按钮
    private LinearLayout changeTypeLayout; //切换医嘱类型长期/短期按钮
    private TextView addAdviceNumView; //添加医嘱数量
    private TextView adviceTypeView; //长/临
    private TextView searchAdviceView; //打开搜索医嘱
    /**
     * This is the same list instance that tagAdapter was built with, so it is cleared and refilled
     * in place, never reassigned, and notifyDataChanged must follow each change.
     */
    private List<String> searchTags = new ArrayList<>(); //读取搜索历史绑定给TAG容器

    /**
     * Holds both temporary and long entries, each marked by isTempAdvice(). onResume replaces it
     * with the cached list when one exists.
     */
    private List<SearchAdviceBean> searchHistory = new ArrayList<>(); //在内存内读取搜索历史
    /**
     * Flipped only by toggleAdviceType and passed to the search screen. It is separate from
     * isTempMode, which only chooses which history tags are shown.
     */
    private boolean isLongAdvice = true; //当前页面开长期或短期医嘱
    /**
     * Remembered so that onResume can reapply the same tab filter after reloading the history.
     */
    private boolean isTempMode = true;   //当前是选择开临时医嘱状态

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        // initView must run before loadIntentData, because showPatientInfo writes into views that
        // are looked up there.
        initView();
        loadIntentData();

    }

    /** 处理Intent传递过来的数据,并且初始化界面 */
    private void loadIntentData() {
        //接收NewHospitalBean
        Intent intent = getIntent();
        if (intent != null) {
            hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
            // The launching Intent must carry a "hospitalBean" extra with a focus patient, because
            // showPatientInfo reads both without null checks.
            showPatientInfo(hospitalBean);
        }
        tagAdapter.notifyDataChanged();
    }


    /** 设置患者信息 */
    private void showPatientInfo(NewHospitalBean hospitalBean) {
        PatientBean patientBean = hospitalBean.getFocusPatient();
        UiHelper.setTextViewValue(patientNameView, patientBean.getPatientName());
        UiHelper.setBedNameText(patientBedView, patientBean.getBedNo());
        UiHelper.setTextViewValue(patientAgeView, patientBean.getAge());
        UiHelper.setTextViewValue(patientDeptView, patientBean.getDeptName());
        // A gender of "1" selects the male icon, and any other value selects the female one.
        patientGenderView.setImageResource(patientBean.getGender().equals("1") ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        UiHelper.setTextViewValue(patientIdView, "住院号：" + patientBean.getPatientSno());
        UiHelper.setTextViewValue(patientTimeView, patientBean.getPatientStartTime());
        // An OnHospitalDays value of 5, for example, is shown as "第5天".
        UiHelper.setTextViewValue(patientDaysView, "第" + patientBean.getOnHospitalDays() + "天");
    }

    /** 初始化所有控件 */
    private void initView() {
        inflater = LayoutInflater.from(this);
        backButton = (ImageView) findViewById(R.id.iv_finish_advice_back);
        clearHistoryButton = (ImageView) findViewById(R.id.iv_clear_search_advice_history);
        changeTypeLayout = (LinearLayout) findViewById(R.id.ll_change_advice_type);
        adviceTypeView = (TextView) findViewById(R.id.tv_advice_type);
        searchAdviceView = (TextView) findViewById(R.id.tv_search_advice);
        patientNameView = (TextView) findViewById(R.id.tv_advice_patient_name);
        patientBedView = (TextView) findViewById(R.id.tv_advice_patient_bed_num);
        patientGenderView = (ImageView) findViewById(R.id.iv_advice_patient_gender);
        patientAgeView = (TextView) findViewById(R.id.tv_advice_patient_age);
        patientDeptView = (TextView) findViewById(R.id.tv_advice_patient_dept);
        patientIdView = (TextView) findViewById(R.id.tv_advice_patient_in_hospital_id);
        patientTimeView = (TextView) findViewById(R.id.tv_advice_patient_in_hospital_time);
        patientDaysView = (TextView) findViewById(R.id.tv_advice_patient_in_hospital_days);
        otherAdviceLayout = (LinearLayout) findViewById(R.id.ll_other_advice);
        groupAdviceLayout = (LinearLayout) findViewById(R.id.ll_select_group_advice);
        searchTagLayout = (TagFlowLayout) findViewById(R.id.tag_flow_layout_advice);
        addAdviceNumView = (TextView) findViewById(R.id.tv_add_advice_num);
        addAdviceButton = (FloatAdvice) findViewById(R.id.float_add_advice);

        addAdviceButton.setOnClickListener(this);
        // The floating button stays hidden until updateAddCount reports a positive count.
        addAdviceButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        changeTypeLayout.setOnClickListener(this);
        searchAdviceView.setOnClickListener(this);
        otherAdviceLayout.setOnClickListener(this);

        tempAdviceLayout = (RelativeLayout) findViewById(R.id.rl_select_temp_advice);
        longAdviceLayout = (RelativeLayout) findViewById(R.id.rl_select_long_advice);
        tempIndexView = findViewById(R.id.v_temp_index);
        longIndexView = findViewById(R.id.v_long_index);
        tempAdviceLayout.setOnClickListener(this);
        longAdviceLayout.setOnClickListener(this);

        // tagAdapter is created by a field initializer during construction, so it already exists
        // here.
        searchTagLayout.setAdapter(tagAdapter);
        searchTagLayout.setOnTagClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 临时医嘱
             */
            case R.id.rl_select_temp_advice:
                selectAdviceType(true);
                break;
            /**
             * 长期医嘱
             */
            case R.id.rl_select_long_advice:
                selectAdviceType(false);
                break;
            /**
             * 左上角返回按钮
             */
            case R.id.iv_finish_advice_back:
                finish();
                break;
            /**
             * 清空搜索历史
             */
            case R.id.iv_clear_search_advice_history:
                clearSearchHistory();
                break;
            /**
             * 切换医嘱类型
             */
            case R.id.ll_change_advice_type:
                // The toggle goes through the presenter, which calls back this activity's
                // toggleAdviceType.
                presenter.toggleAdviceType();
                break;
            /**
             * 打开其他长期/临时医嘱
             */
            case R.id.ll_other_advice:
                presenter.openOthersAdvice(hospitalBean);
                break;
            /**
             * 打开搜索医嘱
             */
            case R.id.tv_search_advice:
                // An empty search string opens a blank search, while onTagClick passes the clicked
                // tag's text instead.
                presenter.openSearchAdvice(isLongAdvice, hospitalBean, "");
                break;
            /**
             * 确认开立医嘱
             */
            case R.id.float_add_advice:
                presenter.openConfirmAdvice(hospitalBean);
                break;
            default:
                break;
        }
    }

    /** 清空搜索历史 */
    private void clearSearchHistory() {
        // The in-memory lists and the tags are emptied at once. The presenter then deletes the
        // cache file, so the next onResume has nothing to reload and keeps the empty list.
        searchTags.clear();
        searchHistory.clear();
        tagAdapter.notifyDataChanged();
        presenter.clearSearchHistory();
    }

    /**
     * 选择开临时/长期医嘱
     */
    private void selectAdviceType(boolean isTempAdvice) {
        // Example: with history [A as temporary, B as long], selectAdviceType(true) leaves
        // searchTags as [A] and shows the temporary marker.
        isTempMode = isTempAdvice;
        tempIndexView.setVisibility(isTempAdvice ? View.VISIBLE : View.GONE);
        longIndexView.setVisibility(!isTempAdvice ? View.VISIBLE : View.GONE);

        searchTags.clear();
        // Together the two branches keep only the entries whose isTempAdvice() equals the chosen
        // tab.
        for (SearchAdviceBean searchAdviceBean : searchHistory) {
            if(isTempAdvice && searchAdviceBean.isTempAdvice()) {
                searchTags.add(searchAdviceBean.getSearchStr());
            } else if (!isTempAdvice && !searchAdviceBean.isTempAdvice()){
                searchTags.add(searchAdviceBean.getSearchStr());
            }
        }
        tagAdapter.notifyDataChanged();

    }

    /**
     * 创建TagAdapter
     */
    private TagAdapter tagAdapter = new TagAdapter<String>(searchTags) {
        @Override
        protected View getView(ViewGroup parent, int position, String info) {
            // With attachToRoot false, inflate returns the item view itself rather than the
            // parent, so the cast holds when the item layout's root is a TextView.
            TextView textView = (TextView) inflater.inflate(R.layout.tag_search_advice_item, parent, false);
            textView.setText(info);
            return textView;
        }
    };

    /**
     * 响应TAG点击
     */
    @Override
    public void onTagClick(ViewGroup parent, View view, int position) {
        // position indexes searchTags, which holds only the current tab's history strings.
        String searchStr = searchTags.get(position);
        presenter.openSearchAdvice(isLongAdvice, hospitalBean, searchStr);
    }

    /**
     * 切换医嘱类型
     */
    @Override
    public void toggleAdviceType() {
        // The drawable and label are chosen from the value before the flip at the end. Starting
        // from true, the first toggle shows "长" with the long drawable and leaves isLongAdvice
        // false.
        changeTypeLayout.setBackground(getResources().getDrawable(isLongAdvice ?
                R.drawable.shape_green_advice_long_change : R.drawable.shape_green_advice_temp_change));
        UiHelper.setTextViewValue(adviceTypeView, isLongAdvice ? "长" : "临");
        isLongAdvice = !isLongAdvice;
    }

    /**
     * 更新添加医嘱数量
     */
    @Override
    public void updateAddCount(int count) {
        // A count of 0 or less hides both the number and the button. A count of 3 shows both, with
        // the text "3".
        addAdviceNumView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        addAdviceButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        UiHelper.setTextViewValue(addAdviceNumView, count);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //获取缓存的搜索记录
        Object object = CacheUtil.readObjectFromCache("SearchAdviceHistory");
        if (object != null) {
            searchHistory = (List<SearchAdviceBean>) object;
        }
        // Refiltering with the remembered tab makes the tags match the history just reloaded, for
        // example after coming back from search.
        selectAdviceType(isTempMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the presenter can keep the advice list returned by search and
        // update the count.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

}
