/*
 * Lists the focused patient's anesthesia files and opens a chosen one in PDFActivity. The file
 * list is fetched in onCreate from CdsRequester as data that XmlUtil parses into MedicalFileBean
 * records. Those records back the adapter, and an empty-state layout shows while the list holds
 * nothing. Item clicks check the record's path type to decide whether anything opens.
 */
package com.elviro.annetconsultation.activity.anesthesiaweb;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.PDFActivity;
import com.elviro.annetconsultation.adapter.MedicalFileAdapter;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 麻醉文件列表
 *
 */
public class AnesthesiaWebActivity extends MVPBaseActivity<AnesthesiaWebView, Object> implements View.OnClickListener, AdapterView.OnItemClickListener, AnesthesiaWebView {
    private ListView listView;
    private LinearLayout emptyView;
    private MedicalFileAdapter adapter;
    /**
     * Handed to the adapter when it is created, so loadRecords refills it in place instead of
     * replacing it.
     */
    private List<MedicalFileBean> records = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anesthesia_web);
        initViews();
        // Runs after initViews because it notifies the adapter created there.
        loadRecords();
    }

    private void loadRecords() {
        // The result is used as soon as the call returns, so the records are loaded before
        // onCreate finishes; a null or empty parse leaves records unchanged and the empty view
        // stays visible.
        List<MedicalFileBean> list = XmlUtil.
                parseMedicalFiles(CdsRequester.getInstance().getPatientMedicalFiles(0).getData());
        if (list != null && list.size() > 0) {
            records.clear();
            records.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    protected void initViews() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.anesthesia_title));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        emptyView = findViewById(R.id.ll_no_context);

        listView = findViewById(R.id.lv_anesthesia_file_list);
        listView.setOnItemClickListener(this);
        // setEmptyView makes the list show the ll_no_context layout whenever the adapter has no
        // rows, which covers an empty or unparsed load.
        listView.setEmptyView(emptyView);
        if (adapter == null) {
            adapter = new MedicalFileAdapter(this, records, R.layout.item_anesthesia_file);
            listView.setAdapter(adapter);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Path type "1" is skipped and only type "2" opens PDFActivity; any other type does
        // nothing.
        MedicalFileBean file = records.get(position);
        if (file != null && !"1".equals((file.getFilePathType()))) {
            if ("2".equals(file.getFilePathType())) {
                Intent webIntent = new Intent(this, PDFActivity.class);
                webIntent.putExtra("PATIENTSNO", FocusPatientCache.getFocusPatientSno());
                webIntent.putExtra("PATIENTNAME", FocusPatientCache.getPatientName());
                // The PDF screen receives the file's title under "fileLink" and its short name
                // under "fileName", along with the focused patient's number and name from
                // FocusPatientCache.
                webIntent.putExtra("fileLink", file.getFileTitle());
                webIntent.putExtra("fileName", file.getFileOnlyName());
                startActivity(webIntent);
            }
        }
    }

}
