/*
 * Search screen where the user types a drug name, picks drugs from the results to create advice
 * items, and then returns or confirms the collected items. Text of two or more characters goes to
 * SearchAdvicePresenter.searchDrugs, which answers through showDrugs or showMessage; shorter text
 * clears the list. Tapping a result asks the presenter to open the creation screen, and
 * onActivityResult passes the returned item to the presenter, which counts it and calls
 * updateAddNum. The temporary or long-term flag lives in isTempAdvice and is flipped when the
 * presenter calls back toggleAdviceType. Back and cancel both finish through
 * presenter.finishWithResult.
 */
package com.elviro.annetconsultation.activity.searchadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.AdviceDrugAdapter;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdviceActivity extends MVPBaseActivity<SearchAdviceContract.SearchAdviceView, SearchAdvicePresenter>
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, SearchAdviceContract.SearchAdviceView {

    private LinearLayout adviceTypeLayout;  // 改变医嘱类型布局
    private EditText searchEdit;  // 搜索输入框
    private TextView adviceTypeText;  // 标识变化的医嘱类型
    private TextView cancelView;  // 取消搜索
    private TextView addNumView;  // 显示选择了药品的数量
    private ListView drugListView;
    private FloatAdvice floatAddButton;

    private AdviceDrugAdapter adviceAdapter;
    private List<AdviceDrugBean> drugs = new ArrayList<>();

    /**
     * true means temporary advice, shown as 临; false means long-term, shown as 长. The flag is sent
     * with each search and to the creation screen.
     */
    private boolean isTempAdvice = true;
    private NewHospitalBean hospitalBean;
    private String searchStr= "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_advice);
        // initViews must run before loadIntentData, which writes into the views it finds. Setting
        // searchEdit's text there fires the TextWatcher, so a passed search string of two or more
        // characters starts a search at once.
        initViews();
        loadIntentData();
    }


    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave hospitalBean null and isTempAdvice true; a missing searchStr
            // sets the field to null instead of keeping the empty default.
            hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
            isTempAdvice = intent.getBooleanExtra("isTempAdvice", true);
            searchStr = intent.getStringExtra("searchStr");
        }
        // 默认为临时医嘱
        adviceTypeLayout.setBackground(getResources().getDrawable(isTempAdvice ? R.drawable.shape_green_advice_temp_change : R.drawable.shape_green_advice_long_change));
        UiHelper.setTextViewValue(adviceTypeText, isTempAdvice ? "临" : "长");
        // 填充数据
        UiHelper.setTextViewValue(searchEdit, searchStr);
    }

    protected void initViews() {

        adviceTypeLayout = findViewById(R.id.ll_change_advice_type);

        searchEdit = findViewById(R.id.et_search_advice);
        adviceTypeText = findViewById(R.id.tv_advice_type);
        cancelView = findViewById(R.id.tv_search_advice_cancel);
        addNumView = findViewById(R.id.tv_add_advice_num);
        drugListView = findViewById(R.id.lv_advice_drug);
        floatAddButton = findViewById(R.id.float_add_advice);

        searchEdit.addTextChangedListener(this);

        adviceTypeLayout.setOnClickListener(this);
        floatAddButton.setOnClickListener(this);
        // The floating add button stays hidden until updateAddNum reports at least one collected
        // item.
        floatAddButton.setVisibility(View.GONE);
        cancelView.setOnClickListener(this);
        addNumView.setOnClickListener(this);

        drugListView.setOnItemClickListener(this);

        // The adapter wraps the drugs list itself, so the list is refreshed by changing drugs and
        // calling notifyDataSetChanged.
        if (adviceAdapter == null) {
            adviceAdapter = new AdviceDrugAdapter(this, drugs, R.layout.item_advice_drug);
            drugListView.setAdapter(adviceAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps on addNumView are registered in initViews but fall through to default here.
        switch (v.getId()) {
            case R.id.ll_change_advice_type:
                presenter.toggleAdviceType();
                break;
            case R.id.tv_search_advice_cancel:
                presenter.finishWithResult();  // 返回结果
                break;
            case R.id.float_add_advice:
                presenter.openConfirmAdvice(hospitalBean);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        presenter.finishWithResult();  // 返回结果
    }

    /**
     * 打开新建的药品
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes drugs directly, which matches the rows because the adapter shares this
        // list.
        AdviceDrugBean adviceDrugBean = drugs.get(position);
        presenter.openCreateAdvice(adviceDrugBean, hospitalBean, isTempAdvice);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 搜索条件改变，重新搜索医嘱
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The trimmed field text is used, not s, so spaces do not count: " a " has length 1 and
        // clears the list, while "ab" starts a search.
        String searchStr = searchEdit.getText().toString().trim();
        if (searchStr.length() > 1) {
            presenter.searchDrugs(searchStr, isTempAdvice);
        } else {
            // 搜索词过短时清空列表
            drugs.clear();
            adviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void showDrugs(List<AdviceDrugBean> drugs) {
        // The existing list is refilled instead of replaced so the adapter keeps its reference;
        // null or empty input leaves an empty list.
        this.drugs.clear();
        if (drugs != null && drugs.size() > 0) {
            this.drugs.addAll(drugs);
        }
        adviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String message) {
        // The message is only logged after CommonUtil.errorCodeToMessage converts it; the user
        // just sees an emptied list.
        Logger.logInfo(CommonUtil.errorCodeToMessage(message));
        this.drugs.clear();
        adviceAdapter.notifyDataSetChanged();
    }


    @Override
    public void updateAddNum(int adviceNum) {
        // The count view and the floating button appear together, and only when adviceNum is above
        // zero.
        addNumView.setVisibility(adviceNum > 0 ? View.VISIBLE : View.GONE);
        floatAddButton.setVisibility(adviceNum > 0 ? View.VISIBLE : View.GONE);
        UiHelper.setTextViewValue(addNumView, adviceNum);
    }

    @Override
    public void toggleAdviceType() {
        // Background and letter are chosen from the flag before it flips, so each shows the
        // opposite type: with isTempAdvice true the long background and 长 are set, then the flag
        // becomes false.
        adviceTypeLayout.setBackground(getResources().getDrawable(isTempAdvice ? R.drawable.shape_green_advice_long_change : R.drawable.shape_green_advice_temp_change));
        UiHelper.setTextViewValue(adviceTypeText, isTempAdvice ? "长" : "临");
        isTempAdvice = !isTempAdvice;
    }


    /**
     * 接收Result数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }


}
