/*
 * Shows the incoming friend list from TencentImHelper and a phone search box. onCreate builds the
 * views and binds one NewFriendAdapter to friendList. Every onResume shows a progress dialog,
 * fetches the list again and replaces friendList's contents in place, so the adapter, which holds
 * the same list object, shows the change after notifyDataSetChanged. A text watcher on the phone
 * field drives the clear icon and a result row, and onClick handles the back, search and clear
 * taps.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.NewFriendAdapter;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends IMBaseActivity implements View.OnClickListener {
    private View headerView;
    private RelativeLayout centerLayout;
    private RelativeLayout allLayout;
    private ImageView clearImage;
    private TextView cancelText;
    private EditText phoneEditText;
    private RelativeLayout resultLayout;
    private TextView resultCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend);
        // initView must run first, because it sets friendListView, and initAdapter
        // attaches the adapter to it.
        initView();
        initAdapter();
    }

    private void initAdapter() {

        // The null check keeps a single adapter across calls. That adapter is bound to this exact
        // friendList object, so later refreshes must change the list's contents rather than assign
        // a new list to the field.
        if (adapter == null) {
            adapter = new NewFriendAdapter(this, friendList, R.layout.item_new_friend);
            friendListView.setAdapter(adapter);
        }

    }

    private ListView friendListView;
    private NewFriendAdapter adapter;
    /**
     * Filled only by the callback in onResume, so the list stays empty until the first fetch
     * returns.
     */
    private ArrayList<NewFriendBean> friendList = new ArrayList<NewFriendBean>();
    private void initView() {
        initViews();
        headerView = findViewById(R.id.include_add_friend);
        headerView.setBackgroundResource(R.color.common_base_head);
        titleText.setText(CommonUtil.getStringRes(R.string.new_friends));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        centerLayout = findViewById(R.id.rl_center);
        allLayout = findViewById(R.id.rl_all);

        clearImage = findViewById(R.id.iv_clear);
        cancelText = findViewById(R.id.tv_cancel);
        phoneEditText = findViewById(R.id.et_phone);
        resultLayout = findViewById(R.id.rl_result);
        resultCountText = findViewById(R.id.tv_num_result);
        resultLayout.setOnClickListener(this);

        friendListView = (ListView) findViewById(R.id.lv_new_friend);
        searchLayout = findViewById(R.id.ll_new_friends_search);
        searchLayout.setOnClickListener(this);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The result row is shown only for digit-only input.
                if(s.length()>0){
                    clearImage.setVisibility(View.VISIBLE);
                    if(CommonUtil.isDigits(s.toString())){
                        resultLayout.setVisibility(View.VISIBLE);
                        resultCountText.setText(CommonUtil.getStringRes(R.string.search_friends)+s);
                    } else {
                        resultLayout.setVisibility(View.GONE);
                    }
                }else{
                    resultLayout.setVisibility(View.GONE);
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        centerLayout.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }
    private View searchLayout;
    @Override
    protected void onResume() {
        super.onResume();
        DialogUtil.showProgressDialog(NewFriendActivity.this, CommonUtil.getStringRes(R.string.on_loading_data));
        // Taken before the request so that both callbacks can log how many milliseconds the fetch
        // took. It must stay effectively final to be read inside the anonymous callback.
        long curtime = System.currentTimeMillis();
        TencentImHelper.getNewFriendList(new ResultCallback() {
            @Override
            public void onResult(Object arg) {
                DialogUtil.dismissProgressDialog();
                // A result that is not a List leaves the shown list and its visibility untouched;
                // the dialog is still dismissed and the time logged.
                if (arg instanceof List) {
                    List<NewFriendBean> tempList = (List<NewFriendBean>) arg;
                    // Clearing and then adding keeps the same list object that the adapter from
                    // initAdapter holds. An empty result leaves the list empty.
                    friendList.clear();
                    if(tempList.size()>0){
                        friendList.addAll(tempList);
                    }
                    adapter.notifyDataSetChanged();

                    friendListView.setVisibility(View.VISIBLE);
                }


                Logger.logInfo("加载新的好友耗时："+(System.currentTimeMillis()-curtime));
            }

            @Override
            public void onMessage(String message) {
                DialogUtil.dismissProgressDialog();
                Logger.logInfo("加载新的好友耗时："+(System.currentTimeMillis()-curtime));
                Logger.logInfo(message);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_basehead_back:
                finish();
                break;

            case R.id.ll_new_friends_search:

                // The extra names this screen as the caller. finish removes this activity after
                // the search screen is started.
                Intent intent_search = new Intent(NewFriendActivity.this, SearchActivity.class);
                intent_search.putExtra("fromActivity", "NewFriendActivity");
                startActivity(intent_search);
                finish();
                break;

            case R.id.iv_clear:
                // Setting empty text fires onTextChanged with length 0, which hides both the clear
                // icon and the result row.
                phoneEditText.setText("");
                break;

            default:
                break;
        }
    }

}
