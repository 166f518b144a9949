/*
 * Shows the stored system messages in a vertical list under a styled head bar whose back icon
 * closes the screen. onCreate sets up the views and adapter first, then asks the presenter to load
 * messages, which come back through showMessages. The activity and its adapter share one list
 * object, so showMessages refills that list in place and tells the adapter to redraw.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends MVPBaseActivity<SystemMessageContract.View,
        SystemMessagePresenter> implements View.OnClickListener, SystemMessageContract.View {
    /**
     * Shared with the adapter by reference, so it must be mutated in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<SystemMessage> messages = new ArrayList<>();
    private SystemMessageAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * initViews has to run before the presenter call, because showMessages uses the adapter that
     * initViews creates.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initViews();
        presenter.loadSystemMessages();
    }

    /**
     * Runs the base setup first, then styles the inherited head bar: black back icon, hidden right
     * icon and a title. The null check keeps an existing adapter if this method runs again.
     */
    protected void initViews() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.system_message_tytle));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_system_message);
        if (adapter == null) {
            adapter = new SystemMessageAdapter(messages);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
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


    /**
     * Clears first, so a null or empty argument leaves an empty list instead of stale entries. For
     * example, three old messages and a null argument give zero rows.
     */
    @Override
    public void showMessages(List<SystemMessage> messages) {
        this.messages.clear();
        if (messages != null && messages.size() > 0) {
            this.messages.addAll(messages);
        }
        adapter.notifyDataSetChanged();
    }
}
