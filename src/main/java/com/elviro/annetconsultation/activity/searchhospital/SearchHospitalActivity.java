/*
 * Searches hospitals by name on the server as the user types and returns the tapped one under
 * "hospital" with result code 200. What is returned depends on the caller:
 * AssociatedHospitalActivity gets the NewHospitalBean itself, and any other caller gets a
 * SelectedHospital built from it. Queries shorter than two characters are not sent, and replies
 * for a query that is no longer the latest are dropped.
 */
package com.elviro.annetconsultation.activity.searchhospital;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 按名称搜索医院，选中后以结果码200返回 "hospital"。
 * 关联医院界面取 NewHospitalBean，其余调用方取 SelectedHospital。
 */
public class SearchHospitalActivity extends BaseActivity implements TextWatcher {

    private final List<NewHospitalBean> hospitals = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The latest trimmed query; each reply and error compares its own query against it.
     */
    private String latestQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hospital);
        ((EditText) findViewById(R.id.et_search_hospital)).addTextChangedListener(this);
        findViewById(R.id.tv_search_cancel).setOnClickListener(v -> finish());
        ListView resultList = (ListView) findViewById(R.id.lv_search_hospital);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> returnHospital(hospitals.get(position)));
    }

    private void returnHospital(NewHospitalBean hospital) {
        Intent intent = new Intent();
        // getCallingActivity() is null unless this screen was started for a result, and in that
        // case the SelectedHospital form is used.
        boolean fromAssociate = getCallingActivity() != null
                && AssociatedHospitalActivity.class.getName().equals(getCallingActivity().getClassName());
        if (fromAssociate) {
            intent.putExtra("hospital", hospital);
        } else {
            SelectedHospital selected = new SelectedHospital();
            selected.setOrgCode(hospital.getOrgCode());
            selected.setOrgName(hospital.getOrgName());
            NewHospitalBean.OrganizationConfigBean config = hospital.getOrganizationConfig();
            if (config != null) {
                // The CDR address is the CDS IP and port joined by a colon; for example, port 8080
                // gives "<ip>:8080". Without a config it stays unset.
                selected.setCdrAddress(config.getCdsIp() + ":" + config.getCdsPort());
            }
            intent.putExtra("hospital", selected);
        }
        setResult(200, intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString().trim();
        latestQuery = name;
        // Fewer than two characters clears the list without a request; for example, "a" is not
        // searched but "ab" is.
        if (name.length() < 2) {
            showHospitals(null);
            return;
        }
        // The name is URL-encoded because it becomes part of the path; for example, a space
        // becomes %20.
        VolleyClient.getInstance().post("http://203.0.113.10:9876/v1/org/searchOrg/" + Uri.encode(name), response -> {
            if (!name.equals(latestQuery)) {
                return;
            }
            ResponseMessage<List<NewHospitalBean>> result = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
                    }.getType());
            // Only the code is checked here, not the message, and any code other than "OK" clears
            // the list.
            showHospitals("OK".equals(result.getCode()) ? result.getData() : null);
        }, error -> {
            Logger.handleVolleyError(SearchHospitalActivity.class, error);
            // Every error is logged, but only an error for the latest query clears the list.
            if (!name.equals(latestQuery)) {
                return;
            }
            showHospitals(null);
        });
    }

    private void showHospitals(List<NewHospitalBean> list) {
        // Both lists are rebuilt together so a clicked position maps to the same hospital.
        hospitals.clear();
        adapter.clear();
        if (list != null) {
            hospitals.addAll(list);
            for (NewHospitalBean hospital : list) {
                adapter.add(hospital.getOrgName());
            }
        }
    }
}
