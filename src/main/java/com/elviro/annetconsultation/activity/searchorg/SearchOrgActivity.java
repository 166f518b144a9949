/*
 * Acts as the passive view of the contact search screen. It finds the search box, clear icon, done
 * label and result list, listens to them itself, and forwards every tap and text change to the
 * presenter. The presenter calls back to attach the list adapter, clear the search text and show
 * how many contacts are selected.
 */
package com.elviro.annetconsultation.activity.searchorg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.OrgFriendAdapter;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.LinkedHashMap;

/**
 * 功能描述:通讯录搜索页
 */
public class SearchOrgActivity
        extends MVPBaseActivity<SearchOrgContract.SearchOrgView, SearchOrgPresenter>
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        SearchOrgContract.SearchOrgView {

    private EditText etSearchOrg;
    private ImageView ivClearSearch;
    private TextView tvSearchOk;
    private ListView lvSearchOrg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_org);
        // Views are looked up first so the list exists when bindActivity calls showAdapter.
        initViews();
        presenter.bindActivity(this);
    }

    protected void initViews() {

        etSearchOrg = findViewById(R.id.et_search_org);
        ivClearSearch = findViewById(R.id.iv_clear_search);
        tvSearchOk = findViewById(R.id.tv_search_ok);
        lvSearchOrg = findViewById(R.id.lv_search_org);

        etSearchOrg.addTextChangedListener(this);
        lvSearchOrg.setOnItemClickListener(this);
        ivClearSearch.setOnClickListener(this);
        tvSearchOk.setOnClickListener(this);
    }

    /**
     * Non-empty text is filtered by the presenter; empty text, including the text cleared by
     * clearSearchText, empties the displayed results.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String input = s.toString();
        if (input.length() > 0) {
            ivClearSearch.setVisibility(View.VISIBLE);
            presenter.searchOrgFriend(input);
        } else {
            ivClearSearch.setVisibility(View.GONE);
            //清空
            presenter.clearDisplayList();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void showAdapter(OrgFriendAdapter adapter) {
        lvSearchOrg.setAdapter(adapter);
    }
    @Override
    public void clearSearchText() {
        etSearchOrg.setText("");
    }
    @Override
    public void showSelectCount(LinkedHashMap<String, Object> selectedMap) {
        // Fills the select_member_num string resource with the number of selected entries; with
        // three users selected the format receives 3.
        String text = String.format(CommonUtil.getStringRes(R.string.select_member_num), Integer.valueOf(selectedMap.size()));
        UiHelper.setTextViewValue(tvSearchOk, text);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection and navigation are decided by the presenter, which reads the row from its own
        // display list.
        presenter.handleItemClick(parent, view, position, id);
    }
    @Override
    public void onClick(View v) {
        // Both the clear icon and the done label are dispatched by view id in the presenter.
        presenter.handleClick(v);
    }
}
