/*
 * Shows a list of help topics fetched from a remote guide endpoint, and opens a topic's URL in
 * WebViewActivity when its row is tapped. initData posts the request through the shared
 * VolleyClient. The response listener parses the reply into a ResponseMessage of HelpItemBean and
 * refills helpItems, the list the adapter shares, so onItemClick can index that same list. A
 * separate entry row opens ChatActivity with a fixed session.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Presenter;
import com.elviro.annetconsultation.adapter.HelpAdapter;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnnetHelpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView helpListView;
    private LinearLayout chatEntryLayout;

    private HelpAdapter helpAdapter;
    /**
     * Backing list for both the adapter and onItemClick. It is only cleared and refilled, never
     * replaced, so the adapter and the click handler see the same rows.
     */
    private List<HelpItemBean> helpItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annet_help);
        // initView must run before initData, because initData attaches the adapter to
        // helpListView.
        initView();
        initData();
    }

    private void initData() {
        // The adapter is created once and bound to helpItems before the request goes out, so the
        // list stays empty until a response arrives.
        if (null == helpAdapter) {
            helpAdapter = new HelpAdapter(this, helpItems, R.layout.item_annet_help);
            helpListView.setAdapter(helpAdapter);
        }
        String url = "http://203.0.113.10:9876/v1/guide/userGuide";
        VolleyClient.getInstance().post(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtil.dismissLoading();
                // The anonymous TypeToken subclass keeps the full generic type
                // ResponseMessage<List<HelpItemBean>> for the JSON parser, which a plain class
                // literal cannot express.
                Type type = new TypeToken<ResponseMessage<List<HelpItemBean>>>() {
                }.getType();
                ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, type);
                // Data is accepted only when the code is "OK" and the message is exactly
                // "success". Any other pair leaves the list untouched and shows a toast.
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    List<HelpItemBean> tmp = (List<HelpItemBean>) responseMessage.getData();
                    // The list is cleared before the null and empty check, so a successful reply
                    // with no items empties the list on screen.
                    helpItems.clear();
                    if (null != tmp && tmp.size() > 0) {
                        helpItems.addAll(tmp);
                    }
                    helpAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show("数据异常，请稍后重试");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and shown in a toast, and the list keeps whatever it showed before.
                Logger.handleVolleyError(AnnetHelpActivity.class, error);
                ToastUtil.show("网络异常，请稍后重试");
            }
        });

    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        // INVISIBLE hides the right icon but keeps its space in the header layout.
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.annet_use_help));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);

        helpListView = (ListView) findViewById(R.id.lv_annet_help_list);
        chatEntryLayout = (LinearLayout) findViewById(R.id.ll_annet_help_anan);

        backIcon.setOnClickListener(this);
        chatEntryLayout.setOnClickListener(this);
        helpListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.ll_annet_help_anan:
                // Opens the chat with a fixed session type of 0 and the session id as written,
                // both passed as intent extras.
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("sessionType", 0);
                intent.putExtra("sessionId", "200061");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes helpItems directly because the adapter is built on that list and no
        // header rows are added to the ListView.
        HelpItemBean selectedItem = helpItems.get(position);
        Intent intent = new Intent(this, WebViewActivity.class);
        // The tapped item's title and URL become the TITLE and URL extras that WebViewActivity
        // receives.
        intent.putExtra("TITLE", selectedItem.getTitle());
        intent.putExtra("URL", selectedItem.getUrl());
        startActivity(intent);
    }

}
