/*
 * Shows prescription groups under three tabs (personal, department and hospital) in a single list.
 * A tab click recolors the tab strip and asks the presenter for that scope. The presenter answers
 * synchronously through showGroups, which keeps the list for later clicks and hands it to the
 * adapter. Tapping a row opens PrescriptionGroupFolderActivity for type "1" and
 * PrescriptionGroupFileActivity for any other type, passing the row's item as a Serializable extra
 * under "prescription_group_bean".
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroupfile.PrescriptionGroupFileActivity;
import com.elviro.annetconsultation.activity.prescriptiongroupfolder.PrescriptionGroupFolderActivity;
import com.elviro.annetconsultation.adapter.OnItemActionListener;
import com.elviro.annetconsultation.adapter.PrescriptionGroupAdapter2;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PrescriptionGroupActivity extends MVPBaseActivity<PrescriptionGroupContract.PrescriptionGroupView, PrescriptionGroupPresenter>
        implements PrescriptionGroupContract.PrescriptionGroupView, OnItemActionListener {
    private ImageView backButton;
    private TextView personTabText;
    private View personTabView;
    private TextView depTabText;
    private View depTabView;
    private TextView hospitalTabText;
    private View hospitalTabView;
    private LinearLayout hospitalTab;
    private RecyclerView groupList;
    private PrescriptionGroupAdapter2 adapter;
    private LinearLayout personTab;
    private LinearLayout depTab;
    /**
     * Holds the same list that was handed to the adapter, so adapter positions index it directly
     * in onItemAction; it stays null until the first showGroups call.
     */
    private List<PrescriptionGroup> groups;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_group);
        // Views must be bound before the first load, because the presenter calls showGroups
        // synchronously and showGroups writes to the adapter. The personal scope is the one loaded
        // when the screen opens.
        initViews();
        presenter.loadPersonalGroups();
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> finish());

        personTabText = (TextView) findViewById(R.id.tab_person_text);
        personTabView = findViewById(R.id.tab_person_view);
        personTab = (LinearLayout) findViewById(R.id.tab_person);
        personTab.setOnClickListener(v -> selectPersonTab());

        depTabText = (TextView) findViewById(R.id.tab_dep_text);
        depTabView = findViewById(R.id.tab_dep_view);
        depTab = (LinearLayout) findViewById(R.id.tab_dep);
        depTab.setOnClickListener(v -> selectDepTab());

        hospitalTabText = (TextView) findViewById(R.id.tab_hospital_text);
        hospitalTabView = findViewById(R.id.tab_view);
        hospitalTab = (LinearLayout) findViewById(R.id.tab_hospital);
        hospitalTab.setOnClickListener(v -> selectHospitalTab());

        groupList = (RecyclerView) findViewById(R.id.rv_prescription_group);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrescriptionGroupAdapter2();
        groupList.setAdapter(adapter);
        // Row clicks come back through onItemAction with the adapter position.
        adapter.setOnItemActionListener(this);
    }

    /**
     * Highlights only the hospital tab: its text turns white and its indicator shows, while the
     * other two tabs go gray and hide their indicators. The hospital list then replaces whatever
     * list was shown.
     */
    private void selectHospitalTab() {
        personTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        personTabView.setVisibility(View.GONE);
        depTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        depTabView.setVisibility(View.GONE);
        hospitalTabText.setTextColor(getResources().getColor(R.color.white));
        hospitalTabView.setVisibility(View.VISIBLE);
        presenter.loadHospitalGroups();
    }

    /**
     * Follows the same pattern as the hospital tab, with the department tab selected.
     */
    private void selectDepTab() {
        personTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        personTabView.setVisibility(View.GONE);
        depTabText.setTextColor(getResources().getColor(R.color.white));
        depTabView.setVisibility(View.VISIBLE);
        hospitalTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        hospitalTabView.setVisibility(View.GONE);
        presenter.loadDepGroups();
    }

    /**
     * Follows the same pattern again, with the personal tab selected.
     */
    private void selectPersonTab() {
        personTabText.setTextColor(getResources().getColor(R.color.white));
        personTabView.setVisibility(View.VISIBLE);
        depTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        depTabView.setVisibility(View.GONE);
        hospitalTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        hospitalTabView.setVisibility(View.GONE);
        presenter.loadPersonalGroups();
    }

    /**
     * Replaces the whole list in one step, and notifyDataSetChanged redraws every row because each
     * scope builds an entirely new list of entries.
     */
    @Override
    public void showGroups(List<PrescriptionGroup> groups) {
        this.groups = groups;
        adapter.setData(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemAction(int position) {
        // The position is read against groups, the list the adapter was last given.
        PrescriptionGroup prescriptionGroup = groups.get(position);
        // Type "1" marks a folder and opens the folder browser; any other type, such as "2" from
        // the presenter, opens the file view. Both screens read the item back from the
        // "prescription_group_bean" extra, so the key must match on both sides.
        if ("1".equals(prescriptionGroup.getType())) {
            Intent intent = new Intent(this, PrescriptionGroupFolderActivity.class);
            intent.putExtra("prescription_group_bean", prescriptionGroup);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PrescriptionGroupFileActivity.class);
            intent.putExtra("prescription_group_bean", prescriptionGroup);
            startActivity(intent);
        }

    }
}
