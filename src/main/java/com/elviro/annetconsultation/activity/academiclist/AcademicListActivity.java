/*
 * Shows the current user's academic list in a ListView. onCreate sets the layout, wires the header
 * bar and the adapter, and then asks the presenter to load; the presenter calls back into
 * showAcademics with the results. The activity owns one list instance that the adapter was built
 * over, and showAcademics refills that same list in place before notifying the adapter. The
 * adapter is also given the comment input bar, and Back closes that bar before it leaves the
 * screen.
 */
package com.elviro.annetconsultation.activity.academiclist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.AcademicAdapter;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class AcademicListActivity extends MVPBaseActivity<AcademicListContract.View, AcademicListPresenter> implements AcademicListContract.View {
    private ListView academicListView;
    private AcademicAdapter academicAdapter;
    /**
     * This list is shared with the adapter created in initViews, so it is only cleared and
     * refilled. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<AcademicBean> academics = new ArrayList<>();
    private LinearLayout commentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_list);
        initViews();
        // Loading starts after initViews, so the adapter and its list exist before any result is
        // delivered.
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        presenter.loadAcademics();
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        headBar = findViewById(R.id.include_academic_head);
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.academic_str));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(v -> {
            finish();
        });

        academicListView = (ListView) findViewById(R.id.lv_academic);
        commentLayout = (LinearLayout) findViewById(R.id.ll_academic_comment_send);
        // The guard keeps a single adapter if initViews runs again, so the binding to the shared
        // list stays the same.
        if (null == academicAdapter) {
            academicAdapter = new AcademicAdapter(this, academics, R.layout.item_academic, commentLayout);
        }
        academicListView.setAdapter(academicAdapter);
    }

    @Override
    public void showToast(String message) {
        Logger.logInfo(message);
        ToastUtil.showToast(message);
    }

    @Override
    public void showAcademics(List<AcademicBean> academics) {
        this.academics.clear();
        // A null or empty argument leaves the list cleared, so the screen shows no rows rather
        // than stale ones.
        if (null != academics && academics.size() > 0) {
            this.academics.addAll(academics);
        }
        this.academicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // While the comment bar is visible, Back hides the keyboard and the bar and consumes the
        // event. Only a second Back reaches the default handling and leaves the activity.
        if (commentLayout.getVisibility() == View.VISIBLE) {
            hideSoftInput((EditText) commentLayout.findViewById(R.id.et_academic_comment));
            commentLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(EditText editText) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Focus is cleared even when no input method manager was returned.
        editText.clearFocus();
    }
}
