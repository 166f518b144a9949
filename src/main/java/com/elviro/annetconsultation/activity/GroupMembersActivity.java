/*
 * Shows the members of a group chat in a grid, taken from a serialized list that the starting
 * intent passes under "groupMembers". Tapping a cell opens UserDetailActivity for that member, and
 * the back icon closes the screen. onCreate reads the intent before it builds the views, because
 * the adapter wraps the same list that later gives onItemClick its positions.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.MemberListAdapter;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

public class GroupMembersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView membersGrid;
    private MemberListAdapter membersAdapter;
    /**
     * Replaced by readIntentMembers, so this empty list never reaches the adapter, and it becomes
     * null when the intent has no "groupMembers" extra.
     */
    private ArrayList<TIMUserProfileBean> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        // Must run before initView, because the adapter there is built from members.
        readIntentMembers();
        initView();
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.consultation_group_info));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        membersGrid = (GridView) findViewById(R.id.gv_group_members);
        membersGrid.setOnItemClickListener(this);

        // With a null or empty list, no adapter is set and the grid stays blank, so no item clicks
        // can occur.
        if (members != null && members.size() >= 1) {
            if (membersAdapter == null) {
                membersAdapter = new MemberListAdapter(this, members, R.layout.item_im_group_member);
                membersGrid.setAdapter(membersAdapter);
            }
        }
    }

    private void readIntentMembers() {
        members = (ArrayList<TIMUserProfileBean>) getIntent().getSerializableExtra("groupMembers");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes members directly, which holds because the adapter was built from
        // this same list.
        if (members != null && members.size() >= 1) {
            if (membersAdapter != null) {
                TIMUserProfileBean member = members.get(position);
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("user", member);
                // Tags the "user" extra with the name of its bean class alongside the object
                // itself.
                intent.putExtra("userBeanType", "TIMUserProfileBean");
                startActivity(intent);

            }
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
}
