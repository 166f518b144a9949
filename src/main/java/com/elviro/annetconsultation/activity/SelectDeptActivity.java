/*
 * Lets the user pick a department from a two-level list read from the deptList.xml asset, with
 * sections in one list and the department names of the highlighted section in the other. The
 * parsed sections are kept in sectionData, whose select flags mark the highlighted section.
 * deptNames holds that section's names and is refilled in place on each section tap before the
 * adapter is notified. Tapping a name ends the activity with result code 1007 and the name under
 * deptName.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.SectionAdapter;
import com.elviro.annetconsultation.adapter.SelectDeptAdapter;
import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择科室界面
 */
public class SelectDeptActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final int selectSectionCode = 1006;
    /**
     * Result code returned together with the chosen department name.
     */
    private final int selectDeptCode = 1007;

    private ListView deptSectionList;
    private ListView deptList;
    private List<DeptListBean> sectionData = new ArrayList<>();
    /**
     * Reassigned once while loading; after that it is only cleared and refilled, and the
     * department list indexes into it.
     */
    private List<String> deptNames = new ArrayList<>();

    private SectionAdapter sectionAdapter;
    private SelectDeptAdapter deptAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dept);
        initView();
        // Needs the list views that initView binds.
        loadDepartments();
    }

    private void loadDepartments() {
        // A null or empty parse result leaves both lists without adapters.
        String deptXmlFile = CommonUtil.readAssetText("deptList.xml");
        sectionData = XmlUtil.parseDeptList(deptXmlFile);
        if (null != sectionData && sectionData.size() >= 1) {
            // The first section starts highlighted and its departments are shown.
            sectionData.get(0).setSelect(true);
            if (sectionAdapter == null) {
                sectionAdapter = new SectionAdapter(this, sectionData, R.layout.item_select_section);
                deptSectionList.setAdapter(sectionAdapter);
            }
            // Copies the first section's names, so the later clear and addAll on deptNames change
            // this copy and not the list getDeptList returned.
            List<String> defaultDeptList = new ArrayList<>();
            defaultDeptList.addAll(sectionData.get(0).getDeptList());
            if (defaultDeptList.size() >= 1) {
                deptNames = defaultDeptList;
                if (deptAdapter == null) {
                    deptAdapter = new SelectDeptAdapter(this, deptNames, R.layout.item_select_dept);
                    deptList.setAdapter(deptAdapter);
                }
            }
        }
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.department));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        deptSectionList = (ListView) findViewById(R.id.lv_select_section);
        deptList = (ListView) findViewById(R.id.lv_select_dept);
        deptSectionList.setOnItemClickListener(this);
        deptList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; other clicks fall through.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this handler and are told apart by the parent's id.
        if (R.id.lv_select_section == parent.getId()) {
            deptNames.clear();
            deptNames.addAll(sectionData.get(position).getDeptList());
            // An empty first section left the adapter unmade at load, so it is made here.
            if (deptAdapter == null) {
                deptAdapter = new SelectDeptAdapter(this, deptNames, R.layout.item_select_dept);
                deptList.setAdapter(deptAdapter);
            }
            deptAdapter.notifyDataSetChanged();
            selectSection(position);
        } else if (R.id.lv_select_dept == parent.getId()) {
            // position indexes deptNames, the same list the department adapter shows.
            finishWithDept(deptNames.get(position));
        }
    }

    /**
     * 选择某个科目
     */
    private void selectSection(int i) {
        // Clears every flag before setting the chosen one, so one section is highlighted; setItems
        // hands the list back to the adapter to redraw.
        for (DeptListBean deptBean : sectionData) {
            if (deptBean.isSelect()) {
                deptBean.setSelect(false);
            }
        }
        sectionData.get(i).setSelect(true);
        sectionAdapter.setItems(sectionData);
    }

    private void finishWithDept(String selectDept) {
        // An empty name leaves the screen open with no result set.
        if (!CommonUtil.isEmpty(selectDept)) {
            Intent intent = new Intent();
            intent.putExtra("deptName", selectDept);
            setResult(selectDeptCode, intent);
            finish();
        }
    }
}
