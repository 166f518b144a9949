/*
 * Shows the hospitals bound to the logged-in user and lets them pick one. onCreate wires the list
 * and the cancel icon, then sends a request carrying the session user id. The response handler
 * parses the returned org list into SelectedHospital objects and marks the one whose org code
 * matches the hospital saved in preferences under "selectedHospital". The hospitals list is shared
 * by the adapter, the response handler and the click handlers, so it is cleared and refilled in
 * place rather than replaced. Tapping a row marks only that row as selected, saves it to
 * preferences and returns it to the caller with result code 200.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.SelectHospitalAdapter;
import com.elviro.annetconsultation.bean.OrgDataInfo;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换医院入口
 */

public class SelectHospitalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //医院列表
    private ListView listView;
    //医院列表数据适配器
    private SelectHospitalAdapter adapter;
    //取消切换
    private ImageView cancelImage;

    //医院列表
    private List<SelectedHospital> hospitals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);
        // initView must run before initData, because the response handler calls
        // adapter.notifyDataSetChanged and the adapter is only created in initView.
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_select_hospital_list);
        cancelImage = (ImageView) findViewById(R.id.iv_select_hospital_cancel);
        //点击事件处理
        listView.setOnItemClickListener(this);
        cancelImage.setOnClickListener(this);

        // The adapter wraps the hospitals field itself, so the clear and addAll calls made later
        // show up after notifyDataSetChanged without building a new adapter.
        if(adapter == null){
            adapter = new SelectHospitalAdapter(this, hospitals, R.layout.item_select_hospital);
        }
        listView.setAdapter(adapter);
    }

    private void initData() {
        requestHospitals();
    }

    private void requestHospitals() {
        String[] paramName = {"userId"};
        String[] paramValue = {SessionCache.getUserId()};
        // The loading dialog opened here is dismissed in handleResponse before the result is
        // checked, so it closes on both the success and the failure path.
        DialogUtil.showLoading(this, CommonUtil.getStringRes(R.string.on_loading_hospital_data));
        WebServiceTask task = new WebServiceTask() {

            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String response) {
                RequestNetDataBean data = JsonBeanParser.parseRequestNetData(response);
                DialogUtil.dismissLoading();
                // A null parse result and a failed request status both go to the else branch,
                // which empties the list and shows the no-bound-hospital toast.
                if (data != null && data.checkRequestSucces()) {
                    String jsonStr = data.getData();
                    hospitals.clear();
                    // An empty data string leaves the list cleared, so the screen shows no rows
                    // rather than the rows from an earlier load.
                    if(!CommonUtil.isEmpty(jsonStr)){
                        List<SelectedHospital> newHospitals = parseHospitals(data);
                        // parseHospitals returns null when the data is empty or when no entry
                        // parses into a hospital, hence this check.
                        if (newHospitals != null) {
                            hospitals.addAll(newHospitals);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.no_bind_hospital_info));
                    hospitals.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // paramName and paramValue are parallel arrays, so they must keep the same length and
        // order.
        task.executeProxy(10110, paramName,
                paramValue);
    }

    /**
     * Parses in two levels: the data string is a JSON array of OrgDataInfo, and each entry's
     * orgInfo field is itself a JSON string holding one SelectedHospital. Each parsed hospital
     * gets the data account and token of its entry, entries whose orgInfo parses to null are
     * skipped, and the result then passes through markSelected. Example: three entries, one with a
     * null orgInfo, yield a list of two hospitals.
     */
    public List<SelectedHospital> parseHospitals(RequestNetDataBean data){
        List<SelectedHospital> newHospitals = new ArrayList<SelectedHospital>();
        String jsonStr = data.getData();
        Gson gson = new Gson();
        // This check runs after newHospitals is created, and an empty data string returns null
        // rather than an empty list.
        if(CommonUtil.isEmpty(jsonStr)){
            return null;
        }
        List<OrgDataInfo> orgDataList = gson.fromJson(jsonStr, new TypeToken<List<OrgDataInfo>>() {
        }.getType());

        for(int i=0; i < orgDataList.size(); i++){
            OrgDataInfo orgData = orgDataList.get(i);

            String orgInfoJson = orgData.getOrgInfo();
            SelectedHospital hospital = gson.fromJson(orgInfoJson, new TypeToken<SelectedHospital>() {
            }.getType());
            if(hospital != null){
                hospital.setDataAccount(orgData.getDataAccount());
                hospital.setDataToken(orgData.getDataToken());
                newHospitals.add(hospital);
            }
        }
        newHospitals = markSelected(newHospitals);
        return newHospitals;
    }

    //先初始化选中状态
    private List<SelectedHospital> markSelected(List<SelectedHospital> hospitals){
        // Null or empty input returns null, so parseHospitals also returns null when no entry
        // produced a hospital.
        if(hospitals == null || hospitals.size() < 1){
            return null;
        }
        //从缓存中读取已经切换成功的医院
        SelectedHospital selectedHospital = JsonBeanParser.loadObjectFromPrefs("selectedHospital",
                SelectedHospital.class);
        // Matching is by org code only, so every hospital carrying the saved code is marked "1".
        // Hospitals that do not match keep whatever isSelected value Gson read.
        if(selectedHospital != null && !CommonUtil.isEmpty(selectedHospital.getOrgCode())){
            for(SelectedHospital hospital:hospitals){
                if(hospital.getOrgCode().equals(selectedHospital.getOrgCode())){
                    hospital.setIsSelected("1");
                }
            }
        }
        return hospitals;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel icon is handled here. It finishes without calling setResult, so the
        // caller gets the default canceled result.
        switch (v.getId()) {
            case R.id.iv_select_hospital_cancel: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Selection is exclusive: clearSelection first sets every row to "0", and only then does the
     * tapped row get "1".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //重置是否选中状态
        SelectedHospital hospital = hospitals.get(position);
        clearSelection();
        hospital.setIsSelected("1");
        //刷新列表
        adapter.notifyDataSetChanged();
        //保存选中的医院
        JsonBeanParser.saveObjectToPrefs("selectedHospital", hospital);
        Intent intent = new Intent();
        //在intent中传参
        intent.putExtra("selectedHospital", hospital);
        //返回到调用Activity
        this.setResult(200, intent);
        finish();
    }

    //取消全部选中
    private void clearSelection(){
        // Resets the in-memory flags only. The saved preference is overwritten afterwards by
        // onItemClick.
        for(SelectedHospital hospital : hospitals){
            hospital.setIsSelected("0");
        }
    }
}
