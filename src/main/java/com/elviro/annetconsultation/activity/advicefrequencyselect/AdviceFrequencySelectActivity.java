/*
 * Shows a list of order frequencies for the user to pick and returns the picked entry to the
 * caller with result code 2000. The list is filled either from the presenter's server request or
 * from nine built-in code/label pairs. onCreate builds the views before asking the presenter to
 * load, so the adapter exists when showFrequencies or showDefaultFrequencies arrives. Both of
 * those refill the same frequencies list in place and then notify the adapter.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.AdviceFrequencyAdapter;
import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class AdviceFrequencySelectActivity extends MVPBaseActivity<AdviceFrequencySelectContract.AdviceFrequencySelectView, AdviceFrequencyPresenter> implements View.OnClickListener, AdapterView.OnItemClickListener, AdviceFrequencySelectContract.AdviceFrequencySelectView {
    /**
     * Handed to the adapter in initViews, so it is only cleared and refilled, never reassigned.
     */
    private List<AdviceFrequencyBean> frequencies = new ArrayList<>();

    private ListView listView;
    private AdviceFrequencyAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_advice_frequency_select);
        initViews();

        // Must come after initViews, because both view callbacks call adapter.notifyDataSetChanged
        // and the adapter is assigned there.
        presenter.loadFrequencies();
    }

    protected void initViews() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.tv_select_advice_frequency));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        listView = findViewById(R.id.lv_advice_frequency_select);

        // The adapter is built only once, around the frequencies list, even if initViews runs
        // again.
        if (adapter == null) {
            adapter = new AdviceFrequencyAdapter(this, frequencies, R.layout.item_advice_frequency);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The size check ignores a click past the end of the current list, for example position 3
        // when only two server entries were loaded.
        if (frequencies != null && frequencies.size() > i) {
            AdviceFrequencyBean bean = frequencies.get(i);
            Intent intent = new Intent();
            // The bean travels as an Intent extra under "adviceFrequencyBean", so
            // AdviceFrequencyBean has to be Serializable or Parcelable; the caller reads it back
            // under that key with result code 2000.
            intent.putExtra("adviceFrequencyBean", bean);
            setResult(2000, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showFrequencies(List<AdviceFrequencyBean> list) {
        // Clearing first means a null or empty server list leaves an empty screen rather than
        // stale entries.
        frequencies.clear();
        if (list != null && list.size() > 0) {
            frequencies.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void showDefaultFrequencies() {
        // Used for any failed or unsuccessful load: it replaces whatever was shown with nine fixed
        // entries, each a frequency code and its display label, in this order.
        frequencies.clear();
        AdviceFrequencyBean bean;
        bean = new AdviceFrequencyBean("Q6H","间隔6小时");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("Q8H","间隔8小时");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("TID","日三次");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("Q12H","间隔12小时");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("QW","每周一次");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("QOD","隔天一次");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("BIW","每周两次");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("QD","每天一次");
        frequencies.add(bean);
        bean = new AdviceFrequencyBean("QDAC","每日餐前一次");
        frequencies.add(bean);
        adapter.notifyDataSetChanged();
    }
}
