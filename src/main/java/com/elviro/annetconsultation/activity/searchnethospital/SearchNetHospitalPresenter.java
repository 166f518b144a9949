/*
 * Drives the hospital search screen: it wires the search box, clear icon, done label and result
 * list to itself. Each text change bumps a request counter, and input of two or more characters
 * that passes CommonUtil.startsWithChinese posts a search through the shared VolleyClient. Only a
 * reply whose captured counter still matches updates the hospitals list behind the adapter. A good
 * reply replaces and shows the list; anything else empties and hides it. Tapping a row returns
 * that hospital to the caller and closes the screen. bindActivity must run before initAdapter and
 * before any text change.
 */
package com.elviro.annetconsultation.activity.searchnethospital;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.adapter.NetHospitalAdapter;
import com.elviro.annetconsultation.bean.NetHospltalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchNetHospitalPresenter
        extends BasePresenter<SearchNetHospitalView>
        implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Stays null until initAdapter runs, so results must not arrive before the adapter exists.
     */
    private NetHospitalAdapter adapter;

    /**
     * Generation counter for searches: typing 北 sets it to 1 with no search; 北京 sets 2 and sends
     * request 2; 北京市 sets 3 and sends request 3, so a late reply to request 2 is ignored.
     */
    private int requestId = 0;
    private SearchNetHospitalActivity activity;
    private EditText etSearchHospital;
    private ImageView ivClearSearch;
    private TextView tvSearchOk;
    private ListView lvSearchHospital;
    /**
     * Shared with the adapter and only cleared and refilled in place, never reassigned, so the
     * adapter keeps seeing the current data.
     */
    private List<NetHospltalBean> hospitals = new ArrayList<>();

    /**
     * Stores the activity, looks up the four views and registers this presenter as their text,
     * click and item-click listener.
     */
    public void bindActivity(SearchNetHospitalActivity activity) {
        this.activity = activity;

        etSearchHospital = activity.findViewById(R.id.et_search_hospital);
        ivClearSearch = activity.findViewById(R.id.iv_clear_search);
        tvSearchOk = activity.findViewById(R.id.tv_search_ok);
        lvSearchHospital = activity.findViewById(R.id.lv_search_hospital);

        etSearchHospital.addTextChangedListener(this);

        ivClearSearch.setOnClickListener(this);
        tvSearchOk.setOnClickListener(this);

        lvSearchHospital.setOnItemClickListener(this);
    }

    /**
     * URL-encodes the key as UTF-8 into the last path segment; any exception while building or
     * sending is printed, and then no request goes out.
     */
    private void searchHospital(String searchKey) {
        // Captured at send time so both callbacks can tell whether a newer edit has happened
        // since.
        final int currentId = requestId;

        try {
            String searchHospitalUrl = "http://203.0.113.10:9876/v1/hospital/searchHospital/" +
                    URLEncoder.encode(searchKey, "utf-8");

            VolleyClient.getInstance().post(searchHospitalUrl, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A newer edit has bumped requestId, so this reply is stale and must not
                    // overwrite newer results.
                    if (currentId != requestId) {
                        return;
                    }

                    Logger.logInfo(SearchActivity.class, response.toString());
                    ResponseMessage<List<NetHospltalBean>> responseMessage =
                            JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<List<NetHospltalBean>>>() {
                            }.getType());

                    // Success needs code "OK" and message exactly "success"; any other pair is
                    // treated as a failure carrying the server's message.
                    if (responseMessage.getCode().equals("OK") &&
                            "success".equals(responseMessage.getMessage())) {

                        List<NetHospltalBean> rData = responseMessage.getData();
                        showHospitals(rData);
                    } else {
                        showSearchFailure(responseMessage.getMessage());
                    }
                    // Runs after either branch of a current reply; stale replies return before
                    // reaching it.
                    DialogUtil.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logged before the staleness check, so stale errors still reach the log but
                    // never clear the current results.
                    Logger.handleVolleyError(SearchNetHospitalPresenter.class, error);
                    if (currentId != requestId) {
                        return;
                    }
                    showSearchFailure(error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the list and empties the shared data so old results are not left on screen after a
     * failed search.
     */
    private void showSearchFailure(String message) {
        lvSearchHospital.setVisibility(View.GONE);

        //出错则清除原数据
        hospitals.clear();
        adapter.notifyDataSetChanged();

        Logger.logInfo(SearchNetHospitalPresenter.class, "searchHospitalFail ---- message ---- " + message);
    }
    /**
     * Copies the reply into the shared list rather than swapping references, keeping the adapter
     * bound to the same list.
     */
    private void showHospitals(List<NetHospltalBean> list) {
        lvSearchHospital.setVisibility(View.VISIBLE);
        hospitals.clear();
        hospitals.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit bumps requestId, even one that sends no search, so any in-flight reply becomes
     * stale.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String searchKey = s.toString();
        requestId++;
        if (searchKey.length() > 0) {
            ivClearSearch.setVisibility(View.VISIBLE);
            // Example: 北 (length 1) sends nothing, while 北京 sends a search if
            // CommonUtil.startsWithChinese accepts it.
            if (searchKey.length() >= 2 && CommonUtil.startsWithChinese(searchKey)) {
                //查询医院信息
                searchHospital(searchKey);
            }
        } else {
            // Empty text only hides the clear icon; the list keeps whatever it last showed.
            ivClearSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_search:
                // Setting empty text re-enters afterTextChanged, which bumps requestId and hides
                // the clear icon.
                etSearchHospital.setText("");
                break;
            case R.id.tv_search_ok:
                // Closes without setting a result, so the caller gets its default result code.
                activity.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes hospitals directly, which holds because the adapter displays that
        // same list.
        NetHospltalBean hLeaderHospital = hospitals.get(position);
        Intent intent = new Intent();
        intent.putExtra("hospital", hLeaderHospital);
        // Returns result code 1 with the chosen hospital under the "hospital" extra.
        activity.setResult(1, intent);
        activity.finish();
    }

    /**
     * The null check keeps repeated calls from creating and attaching a second adapter.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new NetHospitalAdapter(activity, hospitals, R.layout.item_search_hospital);
            lvSearchHospital.setAdapter(adapter);
        }
    }
}
