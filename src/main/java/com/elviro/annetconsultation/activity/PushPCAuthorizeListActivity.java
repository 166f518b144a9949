/*
 * Lists PC authorization records read from the local database and opens the authorization screen
 * for the one tapped. setupViews builds the adapter around the shared authorizeList.
 * readIntentExtras picks the title and a request type from the launching Intent, and refreshList
 * replaces the list contents with the DAO's records for that type. The list is reloaded in
 * onResume as well, so a record marked read when tapped is queried again when the user comes back.
 * setupViews has to run before refreshList, since refreshList notifies the adapter created there.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.PCAuthorizeAdapter;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.PCAuthorizeDao;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:APP授权信息列表
 *
 */
public class PushPCAuthorizeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private PCAuthorizeAdapter adapter;
    /**
     * This is the same list instance the adapter was built on. refreshList clears and refills it
     * in place rather than replacing it, so the adapter keeps seeing the current data.
     */
    List<PCAuthorizeBean> authorizeList = new ArrayList<>();
    /**
     * Filter passed to getPCAuthorizes: 1 for request pushes, 2 for respond pushes, and 0 when the
     * push type matches neither.
     */
    private int requestType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_pc_authorize_list);
        setupViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * 功能：读取传入参数并刷新列表
     *
     */
    private void initData() {
        readIntentExtras();
        refreshList();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        String pushType = intent.getStringExtra("pushType");
        String titleName = intent.getStringExtra("titleName");
        // This title replaces the one set in setupViews. An empty or missing titleName falls back
        // to the medical-insurance-update string.
        if (CommonUtil.isEmpty(titleName)){
            titleText.setText(CommonUtil.getStringRes(R.string.medical_insurance_update));
        } else {
            titleText.setText(titleName);
        }
        if ("AnnetPCAuthorizeRequest".equals(pushType)) {
            requestType=1;
        } else if ("AnnetPCAuthorizeRespond".equals(pushType)) {
            requestType=2;
        }
    }
    private void refreshList() {
        DaoManager daoManager = DaoManager.getInstance();
        if (daoManager != null) {
            PCAuthorizeDao authorizeDao = daoManager.getChatMessageDao();
            if (authorizeDao != null) {
                // A null result from the DAO leaves the old contents on screen, while an empty
                // list clears them.
                List<PCAuthorizeBean> resultList = authorizeDao.getPCAuthorizes(requestType);
                if (resultList != null) {
                    authorizeList.clear();
                    authorizeList.addAll(resultList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setupViews() {
        initViews();
        //页面head 背景色
        headBar.setBackgroundResource(R.color.common_base_head);
        //page head 返回图标
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        //page head 右侧图标
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        rightIcon.setVisibility(View.INVISIBLE);
        //page head 标题 文字
        titleText.setText(CommonUtil.getStringRes(R.string.my_app_register_request));
        //title text color
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        listView = findViewById(R.id.lv_push_pc_authorize_list);
        listView.setOnItemClickListener(this);
        adapter = new PCAuthorizeAdapter(PushPCAuthorizeListActivity.this, authorizeList, R.layout.item_push_pc_authorize);
        listView.setAdapter(adapter);
    }

    /**
     * 功能：列表项点击事件
     *
     * @param parent
     * @param view：点击的控件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes authorizeList directly, which matches the rows shown because the
        // adapter shares this list.
        PCAuthorizeBean authorizeBean = authorizeList.get(position);
        // The record is marked read by its push GUID before the next screen opens, and onResume
        // re-queries the list on return.
        dismissPush(authorizeBean);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // EXCLUDE_FROM_RECENTS keeps the task started here out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        bundle.putSerializable("mPCAuthorizeBean", authorizeBean);
        intent.putExtras(bundle);
        intent.setClass(PushPCAuthorizeListActivity.this, PcAnnetAuthorizeActivity.class);
        PushPCAuthorizeListActivity.this.startActivity(intent);
    }

    private void dismissPush(PCAuthorizeBean authorizeBean) {
        if (authorizeBean!=null){
            DaoManager daoManager = DaoManager.getInstance();
            if (daoManager != null) {
                PCAuthorizeDao authorizeDao = daoManager.getChatMessageDao();
                if (authorizeDao != null) {
                    authorizeDao.markRead(authorizeBean.getPushGUID());
                }
            }
        }
    }
    /**
     * 功能：点击事件
     *
     * @param view：点击的控件
     */
    @Override
    public void onClick(View view) {
        //点击事件
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            default:
                break;
        }
    }
}
