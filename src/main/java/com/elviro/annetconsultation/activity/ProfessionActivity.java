/*
 * Lets the user pick a professional title from a fixed list and returns it to the caller.
 * CommonUtil.getProfessionList supplies the strings. buildProfessionBeans wraps each one and marks
 * the profession_4, profession_8, profession_12 and profession_16 entries as group ends.
 * ProfessionAdapter renders the result. A tap returns the chosen title as the "selectedProfession"
 * extra with result code 1001 and closes the screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.ProfessionAdapter;
import com.elviro.annetconsultation.bean.ProfessionBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 职称选择
 */
public class ProfessionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView professionList;
    /**
     * Holds the adapter's data. onItemClick indexes it by list position, so it must match what the
     * adapter shows.
     */
    private List<ProfessionBean> professions = new ArrayList<ProfessionBean>();
    private ProfessionAdapter adapter;
    private final int requestCode = 1000;
    private final int resultCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession_option);
        // 初始化页面
        initView();
        // initView must run first because initData attaches the adapter to professionList.
        initData();
    }

    private void initData() {
        List<String> professionStringList = CommonUtil.getProfessionList();
        if (professionStringList == null
                || professionStringList.size() < 1) {
            // With no titles, no adapter is set and the list stays blank.
            return;
        }
        professions = buildProfessionBeans(professionStringList);
        if (professions != null && professions.size() >= 1) {
            // The adapter is created only once; a later call would not replace it.
            if (adapter == null) {
                adapter = new ProfessionAdapter(this, professions, R.layout.item_select_profession);
                professionList.setAdapter(adapter);
            }
        }
    }

    private List<ProfessionBean> buildProfessionBeans(List<String> professionStringList) {
        List<ProfessionBean> professionBeans = new ArrayList<ProfessionBean>();
        for (String professionString : professionStringList) {
            ProfessionBean professionBean = new ProfessionBean();
            professionBean.setProfession(professionString);
            // Each marked title ends a visual group in the adapter. Any string that matches none
            // of the four resources stays a normal row.
            if (CommonUtil.getStringRes(R.string.profession_4).equals(professionString)) {
                professionBean.setGroupEnd(true);
            } else if (CommonUtil.getStringRes(R.string.profession_8).equals(professionString)) {
                professionBean.setGroupEnd(true);
            } else if (CommonUtil.getStringRes(R.string.profession_12).equals(professionString)) {
                professionBean.setGroupEnd(true);
            } else if (CommonUtil.getStringRes(R.string.profession_16).equals(professionString)) {
                professionBean.setGroupEnd(true);
            }
            professionBeans.add(professionBean);
        }
        return professionBeans;
    }

    private void initView() {
        initViews();
        // 设置头部
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.positional));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        professionList = (ListView) findViewById(R.id.lv_select_profession);
        professionList.setOnItemClickListener(this);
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

    private void returnProfession(String profession) {
        // An empty title does nothing, so the screen stays open.
        if (!CommonUtil.isEmpty(profession)) {
            Intent intent = new Intent();
            intent.putExtra("selectedProfession", profession);
            setResult(resultCode, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProfessionBean professionBean = professions.get(position);
        if (professionBean != null) {
            returnProfession(professionBean.getProfession());
        }
    }
}
