/*
 * Shows the push messages grouped under one patient. The title bar first gets a default caption,
 * and the launching Intent then decides the final title and supplies the message list. initView
 * must run before initData, because initData writes into titleText and detailListView, which
 * initView prepares. The messages arrive inside a serialized PushSamePatientBean and are handed to
 * PushDetailAdapter for display. The back icon's clicks go to onClick, which closes the screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.PushDetailAdapter;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 功能:推送消息详情列表界面
 *
 */
public class PushDetailActivity extends BaseActivity  implements View.OnClickListener  {
    /**标题*/
    private TextView titleView;
    /**时间*/
    private TextView timeView;
    /**列表布局*/
    private LinearLayout itemListLayout;
    /**消息列表*/
    private ListView detailListView;
    /**消息列表适配器*/
    private PushDetailAdapter msgAdapter;
    /**消息数据*/
    private List<PushBaseBean> pushBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_detail);
        //初始化控件
        initView();
        //初始化数据
        initData();
    }

    /**
     * 功能：初始化控件并设置监听
     *
     */
    private void initView() {
        // initViews from BaseActivity is called before any of the header fields headBar, backIcon,
        // rightIcon and titleText are touched below.
        initViews();
        //页面head 背景色
        headBar.setBackgroundResource(R.color.common_base_head);
        //page head 返回图标
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        //page head 右侧图标
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        // INVISIBLE rather than GONE hides the icon but keeps its space in the header layout.
        rightIcon.setVisibility(View.INVISIBLE);
        //page head 标题 文字
        titleText.setText(CommonUtil.getStringRes(R.string.examine_values));
        //title text color
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        titleView = findViewById(R.id.tv_push_detail_title);
        timeView = findViewById(R.id.tv_push_detail_time);
        itemListLayout = findViewById(R.id.ll_detail_item_list);
        detailListView = findViewById(R.id.lv_push_detail_list);
    }

    /**
     * 功能：初始化数据
     *
     */
    private void initData() {

        //获取传递过来的数据
        Intent intent = getIntent();
        String pushType = intent.getStringExtra("pushType");
        String patientName = intent.getStringExtra("patientName");
        // A non-empty patient name always becomes the title. Otherwise only the two known push
        // types replace the caption, and any other type keeps the one set in initView.
        if (CommonUtil.isEmpty(patientName)){
            if ("AnnetPushCirticalValues".equals(pushType)) {
                titleText.setText(CommonUtil.getStringRes(R.string.examine_values));
            } else if ("AnnetPushMedicalInsurance".equals(pushType)) {
                titleText.setText(CommonUtil.getStringRes(R.string.medical_insurance_update));
            }
        }  else {
            titleText.setText(patientName);
        }
        // Nothing is listed unless the extra is present and its list holds at least one message.
        // If either check fails, the list view is left without an adapter.
        PushSamePatientBean patientBean = (PushSamePatientBean) intent.getSerializableExtra("samePatientBean");
        if (patientBean!=null){
            pushBeanList = patientBean.getPushBaseBeanList();
            if (pushBeanList!=null && pushBeanList.size()>=1) {
                msgAdapter = new PushDetailAdapter(PushDetailActivity.this, pushBeanList, R.layout.item_push_detail_msg);
                detailListView.setAdapter(msgAdapter);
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
            // Only the header's back icon is registered with this listener, so any other id falls
            // through to the default branch.
            case R.id.iv_basehead_back:
                finish();
                break;
            default:
                break;
        }
    }


}
