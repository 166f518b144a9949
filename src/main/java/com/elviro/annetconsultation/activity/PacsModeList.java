/*
 * Lists report templates for one imaging modality and department kind, fetched with Volley from
 * the "pacsType" and "pacsKindType" extras. Tapping a row fetches that template's conclusion and
 * report and opens PacsModeActivity prefilled with them. The skip button opens ChatActivity with
 * both left empty. The adapter shows reportNames while clicks index reportItems, so both lists are
 * filled in the same loop, in the same order.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PacsModeList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;

    private ArrayAdapter<String> adapter = null;
    private ArrayList<PacsReportItem> reportItems = new ArrayList<>();
    /**
     * The adapter is bound to this list object, so rows appear only through additions to this same
     * list followed by notifyDataSetChanged.
     */
    private ArrayList<String> reportNames = new ArrayList<>();
    private String conclusion = "", report = "";

    /**
     * Pairs a template's display name with the id that loadReport sends to the server.
     */
    public class PacsReportItem{
        private String reportName = "";
        private int reportId = 0;
        public PacsReportItem(String reportName, int reportId){
            this.reportName = reportName;
            this.reportId = reportId;
        }

        public int getReportId() {
            return reportId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs_mode_list);
        // initView must run before loadReportList, which calls notifyDataSetChanged on the adapter
        // built there.
        initView();

        String pacsType = getIntent().getStringExtra("pacsType");
        String pacsKindType = getIntent().getStringExtra("pacsKindType");

        loadReportList(pacsType, pacsKindType);
    }

    private void initView() {

        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        titleText.setText(CommonUtil.getStringRes(R.string.pacs_report_mode));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        backIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("跳过");
        rightText.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_pacs_mode_list);
        listView.setOnItemClickListener(this);
        adapter = new ArrayAdapter<>(CCPApplication.getInstance().getApplicationContext(),
                R.layout.view_text_list_view, reportNames);
        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_basehead_right_text:

                // Both texts are cleared so ChatActivity gets empty values rather than text loaded
                // earlier.
                conclusion = "";
                report = "";
                Intent intent = new Intent();
                intent.setClass(PacsModeList.this, ChatActivity.class);
                intent.putExtra("conclusion", conclusion);
                intent.putExtra("report", report);
                intent.putExtra("from", "PacsModeActivity");
                startActivity(intent);
                break;

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is a row in reportNames, and it indexes reportItems because both lists were
        // appended in the same order.
        PacsReportItem reportItem = reportItems.get(position);
        loadReport(reportItem.getReportId());
    }

    private void loadReport(int reportId){
        // The template is fetched by its numeric id, passed as the reportId query parameter.
        String APTOKEN = "http://203.0.113.11:8080/v1/pan/findReport?reportId="+reportId;
        VolleyClient.getInstance().get(APTOKEN,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(response.toString());
                ResponseMessage<Object> message = JsonBeanParser
                        .parseResponseMessage(response,
                                new com.google.gson.reflect.TypeToken<ResponseMessage<Object>>() {
                                }.getType());
                String resultString = message.getCode();
                // Any code other than "OK" shows a no-data toast and opens nothing.
                if (resultString.equals("OK")) {
                    try {
                        // A missing "data" object throws inside the try block; the exception is
                        // only printed and no screen opens. Missing fields come back from
                        // optString as empty strings.
                        JSONObject objectData = response
                                .optJSONObject("data");
                        conclusion = objectData.optString("conclusion");
                        report = objectData.optString("report");
                        Intent intent = new Intent();
                        intent.setClass(PacsModeList.this, PacsModeActivity.class);
                        intent.putExtra("conclusion", conclusion);
                        intent.putExtra("report", report);

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.logInfo("list:" + response.toString());

                } else {
                    ToastUtil.show("无数据");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(error);
            }
        });

    }

    public void loadReportList(String pacsType, String pacsKindType){

        // With no department kind, no request is sent and the list stays empty.
        if(CommonUtil.isEmpty(pacsKindType)){
            return;
        }
        reportItems.clear();
        adapter.notifyDataSetChanged();
        String APTOKEN = "http://203.0.113.11:8080/v1/pan/findByModalityAndDeptKind?modality="+pacsType+"&deptKind="+pacsKindType;
        VolleyClient.getInstance().get(APTOKEN,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(response.toString());
                ResponseMessage<Object> message = JsonBeanParser
                        .parseResponseMessage(response,
                                new com.google.gson.reflect.TypeToken<ResponseMessage<Object>>() {
                                }.getType());
                String resultString = message.getCode();
                if (resultString.equals("OK")) {
                    try {
                        // "data" is an array of two-item arrays [name, id]; for example, [["Chest
                        // CT", 12]] gives the row "Chest CT" with id 12. A missing id reads as 0
                        // through optInt.
                        JSONArray objectData_first = response
                                .optJSONArray("data");
                        reportItems = new ArrayList<>();
                        for (int i = 0; i < objectData_first.length(); i++) {
                            JSONArray objectData_second = objectData_first.getJSONArray(i);
                            PacsReportItem item = new PacsReportItem(objectData_second.optString(0), objectData_second.optInt(1));
                            reportNames.add(objectData_second.optString(0));
                            if(item != null){
                                reportItems.add(item);
                            }
                        }

                        Logger.logInfo(reportItems.toString());
                        // Refreshes the rows once, after the whole array has been added.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.logInfo("list:" + response.toString());

                } else {
                    ToastUtil.show("无数据");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(error);
            }
        });

    }
}
