/*
 * Screen that reads the consultationMember list from its intent, collects each member's user ID
 * and shows the list as a toast. It also stores the roomId extra, which defaults to 0; clicks do
 * nothing.
 */
package com.elviro.annetconsultation.av.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class Reinvite extends BaseActivity implements View.OnClickListener {

    List<String> userIds = new ArrayList<>();
    private long roomId;

    /**
     * 主界面加载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contacts_fragment);
        this.initData();
    }

    /**
     * 读取会诊成员并提示其ID
     */
    private void initData() {
        Intent intent = getIntent();
        // The consultationMember extra must be present, because its size is read directly; an
        // empty list shows [].
        List<ConsultationMember> members = (List<ConsultationMember>) intent.getSerializableExtra("consultationMember");
        roomId = intent.getLongExtra("roomId", 0);
        for (int i = 0; i < members.size(); i++) {
            userIds.add(members.get(i).getUserId());
        }
        ToastUtil.showToast(userIds.toString());
    }

    @Override
    public void onClick(View v) {

    }
}
