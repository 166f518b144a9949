/*
 * Displays the contents of one prescription group passed in by the list screen or the folder
 * screen. It reads the group from the "prescription_group_bean" extra and titles the screen with
 * the group's name. It then asks the presenter for the entries, which come back through showGroups
 * and fill both the list and the count label. No item listener is registered on the adapter here.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.PrescriptionGroupAdapter2;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.List;

public class PrescriptionGroupFileActivity extends MVPBaseActivity<PrescriptionGroupFileContract.PrescriptionGroupFileView, PrescriptionGroupFilePresenter>
        implements PrescriptionGroupFileContract.PrescriptionGroupFileView {
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView fileList;
    private TextView countText;
    private TextView addText;
    private PrescriptionGroup group;
    private PrescriptionGroupAdapter2 adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_group_fill);
        // The extra must be read before initViews, because initViews puts the group's name in the
        // title.
        readGroupExtra();
        initViews();
        // loadFiles delivers the list synchronously; showGroups lists it and shows its count.
        presenter.loadFiles();
    }

    private void readGroupExtra() {
        Serializable extraSerializable = getIntent().getSerializableExtra("prescription_group_bean");
        // A missing extra, or an extra of any other type, shows a toast and finishes the screen.
        if (extraSerializable != null && extraSerializable instanceof PrescriptionGroup) {
            group = (PrescriptionGroup) extraSerializable;
        } else {
            ToastUtil.showToast("数据异常");
            finish();
        }
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> finish());

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(group.getName());

        fileList = (RecyclerView) findViewById(R.id.rv_prescription);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrescriptionGroupAdapter2();
        fileList.setAdapter(adapter);
        countText = (TextView) findViewById(R.id.tv_count);
        addText = (TextView) findViewById(R.id.tv_add);
    }

    @Override
    public void showGroups(List<PrescriptionGroup> groups) {
        adapter.setData(groups);
        adapter.notifyDataSetChanged();
        // The count follows the list size, so with the empty list from loadFiles it reads "0".
        countText.setText(String.valueOf(groups.size()));
    }
}
