/*
 * Lists imaging report kinds for a chosen modality. A horizontal tab strip holds a fixed set of
 * modality codes. Choosing a tab clears the kind list and requests the kinds for that modality
 * from a server. Tapping a kind opens PacsModeList with the modality and the kind. A request
 * counter lets only the newest response fill the list, so quick tab switches cannot mix results.
 */
package com.elviro.annetconsultation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.PacsModeList;
import com.elviro.annetconsultation.adapter.CustomRecordTabAdapter;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 影像报告
 */
public class PacsReportFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    private Context context;
    private View rootView;
    private HorizontalListView typeTabList;
    private CustomRecordTabAdapter tabAdapter;
    /**
     * Tab labels and request values in tab order; index 0 is loaded when the view is created.
     */
    private ArrayList<String> modalities = new ArrayList<>();

    private ListView reportTypeListView;
    private ArrayList<String> reportTypes = new ArrayList<>();
    private ArrayAdapter<String> reportTypeAdapter = null;

    /**
     * Modality of the selected tab, passed along when a kind is opened.
     */
    private String currentModality = "";

    /**
     * Incremented on each load. Each request remembers its value so it can tell whether it is
     * still the latest.
     */
    private int reportTypeRequestSeq = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pacs_peport_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = this.getActivity();

        // Modalities must exist before initViews builds the tab adapter from them and before index
        // 0 is read.
        initModalities();
        initViews();

        currentModality = modalities.get(0);
        loadReportTypes(currentModality);

    }

    private void initModalities() {

        modalities.add("MR");
        modalities.add("DR");
        modalities.add("PA");
        modalities.add("GS");
        modalities.add("PET");
        modalities.add("CT");
        modalities.add("us.a");
        modalities.add("ECT");
        modalities.add("X线");
        modalities.add("MB");
        modalities.add("CR");
        modalities.add("RF");
        modalities.add("ICT");
        modalities.add("MG");
        modalities.add("us");
        modalities.add("us1");
        modalities.add("us2");
    }


    private void initViews() {
        typeTabList = (HorizontalListView) rootView.findViewById(R.id.hlv_top_tab);
        typeTabList.setOnItemClickListener(this);

        reportTypeListView = (ListView) rootView.findViewById(R.id.lv_pacs_type);
        reportTypeListView.setOnItemClickListener(this);

        if (tabAdapter == null) {
            tabAdapter = new CustomRecordTabAdapter(getActivity(), modalities, R.layout.item_custom_record_top_tab);
            typeTabList.setAdapter(tabAdapter);

            if (modalities.size() != 0) {
                tabAdapter.setSelectedIndex(0);
            }
        }

        // The adapter wraps reportTypes itself, so loads change that list and notify the adapter
        // instead of building a new one.
        reportTypeAdapter = new ArrayAdapter<String>(CCPApplication.getInstance().getApplicationContext(),
                R.layout.view_text_list_view, reportTypes);
        reportTypeListView.setAdapter(reportTypeAdapter);
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Both lists report clicks here; the parent tells a kind tap from a tab tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (reportTypeListView == parent) {

            // The kind row's text and the current modality are the two extras PacsModeList
            // receives.
            String kingType = reportTypes.get(position);

            Intent intent = new Intent();
            intent.setClass(getActivity(), PacsModeList.class);

            intent.putExtra("pacsType", currentModality);
            intent.putExtra("pacsKindType", kingType);
            getActivity().startActivity(intent);
        } else if (typeTabList == parent) {
            currentModality = modalities.get(position);
            tabAdapter.setSelectedIndex(position);
            typeTabList.clearFocus();
            typeTabList.requestFocusFromTouch();
            reportTypes.clear();
            loadReportTypes(currentModality);

        }
    }

    public void loadReportTypes(String modality) {
        // Cleared and notified before the request, so the view never shows rows the list lacks.
        reportTypes.clear();
        reportTypeAdapter.notifyDataSetChanged();
        // Example: tapping CT makes sequence 2 and then tapping MR makes 3, so CT's later response
        // carries 2 and is dropped. An empty modality still bumps the counter, so any pending
        // response is discarded and the list stays empty.
        final int requestSeq = ++reportTypeRequestSeq;
        if (!CommonUtil.isEmpty(modality)) {

            String url = "http://203.0.113.10:8080/v1/pan/findDeptByModality?modality=" + modality;
            VolleyClient.getInstance().get(url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {

                    // Only the response to the latest request fills the list.
                    if (requestSeq != reportTypeRequestSeq) {
                        return;
                    }

                    Logger.logInfo(jsonObject.toString());
                    Type colType = new TypeToken<ResponseMessage<Object>>() {
                    }.getType();
                    ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(jsonObject, colType);

                    // Only a code of OK fills the list; any other code shows a no-data toast and
                    // leaves the list empty.
                    if (responseMessage.getCode().equals("OK")) {
                        try {

                            // The data value is read as text, stripped of quotes and brackets,
                            // then split on commas. Example: ["Head","Chest"] becomes Head,Chest
                            // and yields two rows. Empty pieces, such as those from an empty
                            // array, are skipped.
                            String data = jsonObject.optString("data");

                            data = data.replaceAll("\"", "");
                            data = data.replaceAll("\\[", "");
                            data = data.replaceAll("\\]", "");
                            String[] types = data.split(",");
                            for (String type : types) {
                                if (!CommonUtil.isEmpty(type)) {
                                    reportTypes.add(type);
                                }
                            }
                            reportTypeAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.logInfo("list:" + jsonObject.toString());
                    } else {

                        ToastUtil.show("无数据");

                    }

                }
            }, new Response.ErrorListener() {

                // Errors are only logged, and the list stays cleared.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    Logger.handleVolleyError(volleyError);

                }
            });
        }
    }
}
