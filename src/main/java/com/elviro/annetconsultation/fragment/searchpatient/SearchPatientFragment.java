/*
 * Patient search screen for one hospital, in one of three modes passed as fragment arguments:
 * in-hospital, discharged or outpatient. onCreateView reads the arguments, builds the views, then
 * creates SearchPatientPresenter and calls attachView and start in that order. Results return
 * through showPatients, which refills the list shared with PatientListAdapter3. In-hospital mode
 * searches while the user types and supports following through ConcernHandler. The other two modes
 * offer condition and time-range pickers and search only on an explicit submit. A row tap is
 * passed to the presenter and to a hosting SearchPatientActivity.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.adapter.PatientListAdapter3;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultation.view.SelectionConditionView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPatientFragment extends Fragment implements SearchContract.SearchView{
    // 传递过来的医院信息
    private NewHospitalBean hospital;
    // 搜索页面类型
    private SearchType searchType;
    // 患者数据
    private List<PatientBean> patients = new ArrayList<>();
    // 页面根视图
    private View rootView;
    protected Context context;
    // 搜索输入框
    private EditText searchInput;
    // 取消/搜索
    private TextView searchOrCancel;
    // 搜索条件
    private List<String> conditions;
    private List<String> timeRanges;
    private SelectionConditionView conditionView;
    private SelectionConditionView timeView;
    // 查询结果列表
    private RecycleEmptyView recyclerView;

    private LinearLayout extendLayout;
    private TextView extendText1; // 展开后选择的条件
    private TextView extendText2; // 展开后选择的时间段

    private PatientListAdapter3 adapter;
    private SearchContract.Presenter presenter;

    /**
     * Both values are stored as Serializable under fixed keys, and readArguments casts them back.
     */
    public static SearchPatientFragment newInstance(NewHospitalBean hospital, SearchType searchType) {
        Bundle args = new Bundle();
        args.putSerializable("HOSPITAL_KEY",hospital);
        args.putSerializable("SEARCH_TYPE",searchType);
        SearchPatientFragment fragment = new SearchPatientFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // readArguments must run before initViews, because initViews branches on searchType. The
        // presenter is created afterwards; listeners built in initViews only read it when they
        // fire.
        if(rootView == null){
            rootView= inflater.inflate(R.layout.fragment_search_patient, container,false);
            readArguments();
            initViews(rootView);
            presenter = new SearchPatientPresenter(searchType,hospital);
            presenter.attachView(this);
            presenter.start();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Activity 传参数
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments, hospital and searchType stay null.
        if(bundle!=null){
            hospital= (NewHospitalBean) bundle.getSerializable("HOSPITAL_KEY");
            searchType= (SearchType) bundle.getSerializable("SEARCH_TYPE");
        }
    }


    private void initViews(View rootView) {
        // 清空搜索历史
        View clearHistory = rootView.findViewById(R.id.tv_search_history);
        clearHistory.setOnClickListener(v -> {
            // After history is cleared, the collapsed summary of the chosen condition and time
            // range is refreshed.
            presenter.clearHistory();
            updateExtendText();
        });

        extendLayout = rootView.findViewById(R.id.ll_extend_text);

        // 同时设置点击文字在这个点击下隐藏起来
        extendText1 = rootView.findViewById(R.id.tv_extend_text_1);
        extendText2 = rootView.findViewById(R.id.tv_extend_text_2);

        ImageView extendImg = rootView.findViewById(R.id.iv_extend_img);
        // 下拉箭头
        View extendLayout = rootView.findViewById(R.id.ll_extend);
        // In-hospital mode hides the toggle, so its pickers are never opened.
        if(searchType.equals(SearchType.InHospital))
            // 住院病人不显示该箭头
            extendLayout.setVisibility(View.GONE);
        else
            extendLayout.setOnClickListener(v -> {
                // The toggle works on the summary row field, not the local arrow view. A hidden
                // summary is shown and filled by updateExtendText, which also hides the pickers. A
                // visible summary is hidden and both pickers are shown again.
                if(this.extendLayout.getVisibility()==View.GONE){
                    this.extendLayout.setVisibility(View.VISIBLE);
                    extendImg.setImageResource(R.drawable.annet_nav_down_grey_small);
                    updateExtendText();
                }else{
                    this.extendLayout.setVisibility(View.GONE);
                    extendImg.setImageResource(R.drawable.annet_nav_up_grey_small);
                    //  显示
                    conditionView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                }
            });

        // 搜索/取消
        searchOrCancel = rootView.findViewById(R.id.tv_search_or_cancel);
        searchOrCancel.setOnClickListener(v -> {
            // The button's job is chosen from its current label: the search_str label searches,
            // and any other label finishes the host activity. This cast assumes the attached
            // context is an Activity.
            if(searchOrCancel.getText().toString().equals(getString(R.string.search_str))){
                doSearch();
            }else{
                ((Activity)context).finish();
            }
        });

        searchInput = rootView.findViewById(R.id.et_search_input);
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            // Enter is consumed for both key down and key up, so only one search runs per press
            // and no newline reaches the field.
            if(keyCode== KeyEvent.KEYCODE_ENTER){
                if(event.getAction()== KeyEvent.ACTION_DOWN){
                    doSearch();
                }
                return true;
            }
            return false;
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label switches on trimmed text. For example, " a " trims to "a": the button
                // reads search but nothing is queried. "ab" in in-hospital mode queries the
                // presenter on each change.
                String input= searchInput.getText().toString().trim();
                if(CommonUtil.isEmpty(input)){
                    searchOrCancel.setText(R.string.wechat_cancel);
                    searchOrCancel.setTextColor(ContextCompat.getColor(context,R.color.common_font_black));
                }else{
                    searchOrCancel.setText(R.string.search_str);
                    searchOrCancel.setTextColor(ContextCompat.getColor(context,R.color.blue));
                    if(input.length()>=2){
                        if(searchType.equals(SearchType.InHospital))
                        if(searchType.equals(SearchType.InHospital)) // 住院病人输入时直接查询
                            presenter.search(input);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        conditionView = rootView.findViewById(R.id.selection_condition);
        timeView = rootView.findViewById(R.id.selection_condition_time);

        // In-hospital mode never fills conditions or timeRanges, so its summary texts stay blank.
        if(searchType == SearchType.InHospital)
            updateExtendText();
        else
            initConditions();

        recyclerView = rootView.findViewById(R.id.rv_search_patient);
        adapter = new PatientListAdapter3(patients);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        View emptyView = rootView.findViewById(R.id.ll_no_context);
        recyclerView.setEmptyView(emptyView);

        // The follow toggle is wired only in in-hospital mode.
        if(searchType.equals(SearchType.InHospital)){
            adapter.setSearchListener(new ConcernHandler((bean, success) -> {
                // The entry with the matching patient number takes the new concern flag, and only
                // that row is redrawn.
                if(success&&patients.size()!=0){
                    int index=0;
                    for(;index<patients.size();index++){
                        PatientBean patientBean = patients.get(index);
                        if(patientBean.getPatientNo().equals(bean.getPatientNo())){
                            patientBean.setConcerned(bean.getConcerned());
                            break;
                        }
                    }
                    adapter.notifyItemChanged(index);
                }
            }));
        }

        adapter.setItemClickListener(position -> {
            // The bounds check ignores taps on positions that the current list no longer holds.
            if(patients.size()>position){
                PatientBean bean = patients.get(position);
                // The tapped position is stored on the bean before the presenter and the host
                // activity receive it.
                bean.setPosition(position);
                presenter.selectPatient(bean);
                // instanceof already rules out a null context; hosts of any other type get no
                // callback.
                if(context!=null&&context instanceof SearchPatientActivity){
                    ((SearchPatientActivity)context).handlePatientSelected(bean);
                }

            }
        });
    }

    /**
     * Collapses the pickers into the one-line summary showing the selected condition and
     * time-range labels.
     */
    private void updateExtendText(){
        conditionView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        if(extendLayout.getVisibility()==View.GONE){
            extendLayout.setVisibility(View.VISIBLE);
        }
        String conditionText = "";
        String timeRangeText= "";
        // This check depends on initConditions having run; without it, in-hospital mode for
        // example, both texts stay empty.
        if (conditions != null && timeView != null) {
            conditionText = conditions.get(conditionView.getSelectViewIndex());
            timeRangeText = timeRanges.get(timeView.getSelectViewIndex());
        }
        extendText1.setText(conditionText);
        extendText2.setText(timeRangeText);
    }

    /**
     * 初始化选择条件
     */
    private void initConditions() {
        // 条件选择
        conditions = new ArrayList<>();
        // The order here sets the index the picker reports. The label text itself, not the index,
        // is what doSearch sends as the condition.
        conditions.add(getString(R.string.name));
        conditions.add(getString(R.string.admission_number));
        conditions.add(getString(R.string.patient_number));
        conditions.add(getString(R.string.id_number));
        conditions.add(getString(R.string.phone_number));
        conditionView.setConditions( conditions);
        conditionView.setTitle(getString(R.string.search_criteria));

        // 时间段选择
        timeRanges= new ArrayList<>();
        // The order must match the 1 to 4 codes, since doSearch sends the picker index plus one.
        timeRanges.add(getString(R.string.time_range_half_year));
        timeRanges.add(getString(R.string.time_range_one_year));
        timeRanges.add(getString(R.string.time_range_two_year));
        timeRanges.add(getString(R.string.time_range_all));
        timeView.setConditions(timeRanges);
        timeView.setTitle(getString(R.string.time_range));
    }

    // 时间范围：1 半年；2 一年；3 两年；4 所有
    /**
     * 搜索
     */
    private void doSearch(){
        String input= searchInput.getText().toString().trim();
        // Blank input shows a toast and runs no search.
        if(CommonUtil.isEmpty(input)){
            ToastUtil.showToast("input不能为空");
            return;
        }
        // The pickers are collapsed into the summary before each search.
        updateExtendText();
        if(searchType.equals(SearchType.InHospital)){
            // In-hospital searches need at least two characters; shorter input does nothing.
            if(input.length()>=2)
                presenter.search(input);
        }else if(searchType.equals(SearchType.Outpatient)){
            int conditionIndex = conditionView.getSelectViewIndex();
            String conditionStr= conditions.get(conditionIndex);
            int timeRangeIndex= timeView.getSelectViewIndex();
            // The time range is sent as the index plus one, as a string; for example, the third
            // option (index 2) is sent as "3".
            presenter.searchOutpatient(input,conditionStr,""+(timeRangeIndex+1));
        }else if(searchType.equals(SearchType.LeaveHospital)){
            int conditionIndex = conditionView.getSelectViewIndex();
            String conditionStr= conditions.get(conditionIndex);
            int timeRangeIndex= timeView.getSelectViewIndex();
            presenter.searchLeaveHospital(input,conditionStr,""+(timeRangeIndex+1));
        }
    }

    /**
     * 搜索的类型
     */
    public enum SearchType{
        InHospital,LeaveHospital,Outpatient
    }

    @Override
    public BaseActivity_ getBaseActivity() {
        // This cast assumes the host activity is a BaseActivity_.
        return (BaseActivity_) context;
    }

    @Override
    public void showPatients(List<PatientBean> patients) {
        // The list is cleared first, so a null result empties it and shows the empty view.
        this.patients.clear();
        if(patients!=null){
            // 该机构的外出门诊搜索结果只显示当前账号医生的患者
            if("12440000455350680K".equals(hospital.getOrgCode())&&SearchType.Outpatient.equals(searchType)){
                for (PatientBean bean : patients) {
                    // String.equals returns false for a null argument, so beans without a doctor
                    // code are dropped.
                    if(SessionCache.getDataAccount().equals(bean.getDoctorCode())){
                        this.patients.add(bean);
                    }
                }
            }else{
                this.patients.addAll(patients);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context kept here is used for colors, finishing the activity, the activity callback
        // and getBaseActivity.
        this.context= context;
    }


}
