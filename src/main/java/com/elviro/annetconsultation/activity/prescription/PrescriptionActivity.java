/*
 * Shows the current patient's prescriptions in an expandable list, grouped by the day part of each
 * prescription's operate date and filterable by recipe type. onCreate binds the views, and the
 * presenter then calls back into showPrescriptions. That method loads the full list from
 * RecordLoader and applies the "全部" filter. filterPrescriptions refills the shared groups list and
 * date-to-prescriptions map in place and refreshes the adapter that was given them. Tapping the
 * category bar opens a type picker whose choice re-runs the filter, and tapping a child row opens
 * PrescriptionDetailsActivity with that prescription as the "Prescription" extra.
 */
package com.elviro.annetconsultation.activity.prescription;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.confirmprescription.ConfirmPrescriptionActivity;
import com.elviro.annetconsultation.activity.prescriptiondetails.PrescriptionDetailsActivity;
import com.elviro.annetconsultation.adapter.PrescriptionGroupAdapter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionActivity extends MVPBaseActivity<PrescriptionContract.PrescriptionView, PrescriptionPresenter> implements PrescriptionContract.PrescriptionView {
    private LinearLayout categoryLayout;
    /**
     * Built on the first open of the picker and reused afterwards, so its items reflect the
     * prescriptions as they were at that first open.
     */
    private AlertDialog.Builder categoryDialog;
    private TextView recipeTypeText;
    /**
     * Full, unfiltered list from RecordLoader; every filter pass reads from it, and it stays null
     * until showPrescriptions runs.
     */
    private List<Prescription> prescriptions;
    private ImageView backButton;
    private TextView nameText;
    private TextView bedText;
    private TextView ageText;
    private ImageView moreButton;
    private ExpandableListView prescriptionList;
    private BaseExpandableListAdapter adapter;

    /**
     * Group keys (day strings) in display order. This list and the map below are the objects
     * handed to the adapter, so filterPrescriptions clears and refills them rather than
     * reassigning them.
     */
    private List<String> groups = new ArrayList<>();
    private Map<String, List<Prescription>> prescriptionsByGroup = new HashMap<>();
    /**
     * Picker labels: "全部" first, then each distinct recipe type in first-seen order, with "其他"
     * standing for prescriptions whose type is empty.
     */
    private ArrayList<String> categories = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        initView();
        // The presenter calls showPrescriptions straight back. That method uses categoryLayout,
        // recipeTypeText and adapter, so it must run after initView.
        presenter.fetchPrescriptions();
    }

    private void initView(){
        //返回
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(view -> finish());

        nameText = (TextView) findViewById(R.id.tv_name);
        bedText = (TextView) findViewById(R.id.tv_bed);
        ageText = (TextView) findViewById(R.id.tv_age);

        //更多按钮：点击跳转到确认处方页
        moreButton = (ImageView) findViewById(R.id.iv_more);
        moreButton.setImageResource(R.drawable.add_press);
        moreButton.setColorFilter(R.color.common_font_dark_gray);
        //隐藏更多按钮
        moreButton.setVisibility(View.INVISIBLE);
        // The listener stays attached while the button is invisible, so making the button visible
        // again is enough to restore navigation to ConfirmPrescriptionActivity.
        moreButton.setOnClickListener(view -> startActivity(new Intent(PrescriptionActivity.this, ConfirmPrescriptionActivity.class)));

        //加载患者信息：患者姓名、床号、年龄
        loadPatientInfo();

        //类型选择
        categoryLayout = (LinearLayout) findViewById(R.id.ll_all_category);
        categoryLayout.setOnClickListener(view -> showCategoryDialog());
        recipeTypeText = (TextView) findViewById(R.id.tv_recipe_type);

        //ExpandableListView
        prescriptionList = (ExpandableListView) findViewById(R.id.elv_prescription_list);
        //添加水印
        new EmrTextSizeHelper().applyWatermark(getContext(), prescriptionList, SessionCache.getSelectedHospitalDescription(),1000,  1000);

        // The adapter receives the same groups list and map that filterPrescriptions refills, and
        // that method's notifyDataSetChanged call makes it redraw.
        adapter = new PrescriptionGroupAdapter(this, groups, prescriptionsByGroup);
        prescriptionList.setAdapter(adapter);

        // Positions are resolved through the same groups list and map the adapter draws from, so
        // the tapped row maps to the prescription shown; the "Prescription" extra key must match
        // the key PrescriptionDetailsActivity reads.
        prescriptionList.setOnChildClickListener((parent, v, groupPosition, childPosition, id)->{
            String group = groups.get(groupPosition);
            if (group != null) {
                List<Prescription> prescriptionList = prescriptionsByGroup.get(group);
                if (prescriptionList != null) {
                    Prescription prescription = prescriptionList.get(childPosition);
                    if (prescription != null) {
                        Intent intent = new Intent(PrescriptionActivity.this, PrescriptionDetailsActivity.class);
                        intent.putExtra("Prescription", prescription);
                        startActivity(intent);
                    }
                }
            }
            // Returning false leaves the click marked as not handled by this listener.
            return false;
        });
    }

    /**
     * Labels are derived from the full list, not the filtered view. Example: types A, empty, B, A
     * give the items "全部", "A", "其他", "B"; picking one passes that label to filterPrescriptions.
     */
    void showCategoryDialog() {
        if (categoryDialog == null) {
            categories.clear();
            categories.add("全部");
            for (int index = 0; index < prescriptions.size(); index++) {
                String recipeType = prescriptions.get(index).getRecipe_type();
                // Every empty type collapses into a single "其他" entry, matching how
                // filterPrescriptions treats that label.
                if (CommonUtil.isEmpty(recipeType)) {
                    if(!categories.contains("其他")){
                        categories.add("其他");
                    }
                } else if(!categories.contains(recipeType)) {
                    categories.add(recipeType);
                }
            }
            categoryDialog = new AlertDialog.Builder(PrescriptionActivity.this);
            categoryDialog.setTitle("请选择类别：");
            categoryDialog.setItems(categories.toArray(new String[categories.size()]), (dialog, which) -> filterPrescriptions(categories.get(which)));
        }
        categoryDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void loadPatientInfo() {
        // The patient is read from the JSON stored under the "patientBean" key; if nothing is
        // stored, the three header views keep their layout state.
        PatientBean patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        if (patientBean != null) {
            String patientName = patientBean.getPatientName();
            String patientNo = patientBean.getPatientNo();
            String age = patientBean.getAge();

            // Each header field is hidden when empty so no blank gap is left. The bed view on this
            // screen shows the patient number, and age gets a "岁" suffix.
            if (CommonUtil.isEmpty(patientName)) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(patientName);
            }
            if (CommonUtil.isEmpty(patientNo)) {
                bedText.setVisibility(View.GONE);
            } else {
                bedText.setVisibility(View.VISIBLE);
                bedText.setText(patientNo);
            }
            if (CommonUtil.isEmpty(age)) {
                ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
                ageText.setText(age + "岁");
            }
        }
    }

    @Override
    public void showPrescriptions() {
        // Loads the list for argument 0 from the RecordLoader singleton and replaces any previous
        // list.
        prescriptions = RecordLoader.getInstance().getPrescriptions(0);
        if (groups != null) {
            // One prescription without a recipe type is enough to hide the whole category bar, so
            // the picker can't be opened in that case.
            for (Prescription prescription : prescriptions) {
                if (prescription != null) {
                    //存在无类型的处方时隐藏类别选择
                    if (CommonUtil.isEmpty(prescription.getRecipe_type())) {
                        categoryLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Starts with every prescription shown, which also sets the category label to "全部".
        filterPrescriptions("全部");
    }

    /**
     * Rebuilds the date groups for one label. "全部" keeps every prescription, "其他" keeps
     * prescriptions with an empty type, and any other label keeps exact type matches. With types
     * A, empty, A and filter "A", only the two A prescriptions are grouped.
     */
    public void filterPrescriptions(String type) {
        // The label is set before the empty check, so it changes even when there is nothing to
        // group.
        recipeTypeText.setText(type);
        if (prescriptions == null || prescriptions.size() == 0) return;
        groups.clear();
        prescriptionsByGroup.clear();
        String recipeType;
        for (int index = 0; index < prescriptions.size(); index++) {
            Prescription prescription = prescriptions.get(index);
            // This empty branch lets every prescription through to grouping.
            if ("全部".equals(type)) {
            } else if ("其他".equals(type)) {
                //“其他”只包含无类型的处方
                if (!CommonUtil.isEmpty(prescription.getRecipe_type())
                        || "其他".equals(prescription.getRecipe_type())) {
                    continue;
                }
            } else {
                recipeType = prescription.getRecipe_type();
                if (!type.equals(recipeType)) {
                    continue;
                }
            }
            // Prescriptions from the same day share a key; those without an operate date all fall
            // into the "" group.
            String group = extractDate(prescription.getOperate_date());
            if (prescriptionsByGroup.containsKey(group)) {
                List<Prescription> prescriptions = prescriptionsByGroup.get(group);
                prescriptions.add(prescription);
            } else {
                List<Prescription> children = new ArrayList<>();
                children.add(prescription);
                prescriptionsByGroup.put(group, children);
            }
        }
        // Group order is whatever order the HashMap yields its keys in.
        groups.addAll(prescriptionsByGroup.keySet());
        adapter.notifyDataSetChanged();

        // Every group is expanded after each refresh, so all matching prescriptions are visible
        // without tapping the group headers.
        for (int index = 0; index < groups.size(); index++) {
            prescriptionList.expandGroup(index);
        }
    }

    /**
     * Trims the value and returns the text before the first space. A date-time value yields just
     * its date part, a value with no space is returned whole, and empty input gives "".
     */
    private String extractDate(String operateDate){
        if(CommonUtil.isEmpty(operateDate)) {
            return "";
        }
        operateDate = operateDate.trim();
        String[] arr = operateDate.split(" ");
        return arr[0];
    }
}
