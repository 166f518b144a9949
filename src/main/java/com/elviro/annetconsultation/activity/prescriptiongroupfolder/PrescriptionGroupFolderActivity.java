/*
 * Browses nested folders inside one screen, starting from the folder passed in the
 * "prescription_group_bean" extra. A folder click asks the presenter for that folder's children.
 * showGroups displays them and pushes both the list and the folder onto parallel stacks, and
 * restoreLastGroup then resets the current folder to the top of the stack. The system back action
 * pops one level at a time until only the first level remains, while the toolbar back button
 * finishes the screen at once.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfolder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroupfile.PrescriptionGroupFileActivity;
import com.elviro.annetconsultation.adapter.OnItemActionListener;
import com.elviro.annetconsultation.adapter.PrescriptionGroupAdapter2;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

public class PrescriptionGroupFolderActivity extends MVPBaseActivity<PrescriptionGroupFolderContract.PrescriptionGroupFolderView, PrescriptionGroupFolderPresenter>
        implements PrescriptionGroupFolderContract.PrescriptionGroupFolderView, OnItemActionListener {
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView groupList;
    private PrescriptionGroup currentGroup;
    private PrescriptionGroupAdapter2 adapter;
    private List<PrescriptionGroup> currentGroups;
    // Lists and folders of each opened level, used for back navigation
    private Stack<List<PrescriptionGroup>> groupStack = new Stack<>();
    /**
     * Kept at the same depth as groupStack: each showGroups pushes one entry onto both stacks, and
     * onBackPressed pops one entry from both.
     */
    private Stack<PrescriptionGroup> pathStack = new Stack<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_group_floder);
        readGroupExtra();
        initViews();
        String path = "";
        // Views must exist before this call, because the presenter answers synchronously through
        // showGroups, which writes to the title and the adapter.
        presenter.loadGroups(path);
    }

    private void readGroupExtra() {
        Serializable extraSerializable = getIntent().getSerializableExtra("prescription_group_bean");
        if (extraSerializable != null && extraSerializable instanceof PrescriptionGroup) {
            currentGroup = (PrescriptionGroup) extraSerializable;
        } else {
            ToastUtil.showToast("数据异常");
            finish();
        }
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> finish());

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(currentGroup.getName());

        groupList = (RecyclerView) findViewById(R.id.rv_prescription_group);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrescriptionGroupAdapter2();
        groupList.setAdapter(adapter);
        adapter.setOnItemActionListener(this);
    }

    @Override
    public void showGroups(List<PrescriptionGroup> groups) {
        this.currentGroups = groups;
        adapter.setData(currentGroups);
        adapter.notifyDataSetChanged();
        groupStack.push(groups);
        titleText.setText(currentGroup.getName());
        pathStack.push(currentGroup);
    }

    /**
     * The presenter calls this right after showGroups, so the top of pathStack is the folder just
     * pushed.
     */
    @Override
    public void restoreLastGroup() {
        currentGroup = pathStack.peek();
    }

    @Override
    public void onBackPressed() {
        // Trace: start in folder A and open folder B, so both stacks hold two entries. Back pops
        // B's list and B itself, then restores A's list and title. A second back finds a size of 1
        // and closes the screen.
        if (groupStack.size() <= 1) {
            super.onBackPressed();
        } else {
            groupStack.pop();
            currentGroups = groupStack.peek();
            adapter.setData(currentGroups);
            adapter.notifyDataSetChanged();

            pathStack.pop();
            currentGroup = pathStack.peek();
            titleText.setText(currentGroup.getName());
        }
    }

    @Override
    public void onItemAction(int position) {
        // currentGroup is set before loading so that showGroups pushes and titles the clicked
        // folder rather than the previous one.
        currentGroup = currentGroups.get(position);
        if ("1".equals(currentGroup.getType())) {
            String path = currentGroup.getName();
            presenter.loadGroups(path);
        } else {
            Intent intent = new Intent(this, PrescriptionGroupFileActivity.class);
            intent.putExtra("prescription_group_bean", currentGroup);
            startActivity(intent);
        }

    }
}
