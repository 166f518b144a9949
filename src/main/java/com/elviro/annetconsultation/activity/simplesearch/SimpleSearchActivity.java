/*
 * Text-only search screen opened for a result. start stores the request code as the "searchType"
 * extra, and each edit of the input sends the keyword to the presenter method chosen by that type.
 * The presenter answers through one of three show methods, each of which replaces results, the
 * list that the item-click handler reads. Tapping a row returns its text under "searchResult" and
 * finishes the screen.
 */
package com.elviro.annetconsultation.activity.simplesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.StringListAdapter;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.SimpleDividerDecoration;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 简单的搜索界面，只能用于搜索文本内容
 */
public class SimpleSearchActivity extends MVPBaseActivity<SimpleSearchContract.SimpleSearchView, SimpleSearchPresenter> implements SimpleSearchContract.SimpleSearchView {

    private ImageView searchTipIcon;

    private EditText searchInput;

    private TextView cancelView;

    private RecyclerView resultList;

    private List<String> results;

    private StringListAdapter resultAdapter;

    /**
     * -1 means no known type, and with it search calls nothing.
     */
    private int searchType = -1;

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SimpleSearchActivity.class);
        // The request code also serves as the search type and later as the result code, so the
        // caller gets the same number back in both places.
        intent.putExtra("searchType", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_surgery);

        readSearchType();

        initViews();
    }

    private void readSearchType() {
        Intent intent = getIntent();
        if (intent != null) {
            // Uses the same -1 default as the field, so a missing extra leaves searching off.
            searchType = intent.getIntExtra("searchType", -1);
        }
    }

    protected void initViews() {
        searchTipIcon = findViewById(R.id.iv_search_tip);
        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs a search on every edit, with no delay between keystrokes.
                search(s.toString());
            }
        });

        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener((v) -> finish());

        resultList = findViewById(R.id.rv_search);
        resultAdapter = new StringListAdapter();
        resultList.setAdapter(resultAdapter);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new SimpleDividerDecoration());
        resultAdapter.setOnItemClickListener((position) -> {
            // The bounds check ignores a tapped position that no longer fits the current results,
            // which is also skipped entirely while results is null.
            if (results != null && position < results.size()) {
                String result = results.get(position);
                Intent data = new Intent();
                data.putExtra("searchResult", result);
                // The result code is the search type, not RESULT_OK; for example, start(activity,
                // 1002) ends with both requestCode and resultCode equal to 1002 in the caller.
                setResult(searchType, data);
                finish();
            }
        });
    }

    /**
     * 按搜索类型查询关键字
     *
     * @param keyword 关键字
     */
    private void search(String keyword) {
        // A keyword that CommonUtil.isEmpty rejects is skipped, so clearing the field leaves the
        // last results on screen.
        if (!CommonUtil.isEmpty(keyword)) {
            // Type 1001 searches history, 1002 searches results and 2002 searches suggestions; any
            // other type, including -1, does nothing.
            switch (searchType) {
                case 1001:
                    presenter.searchHistory(keyword);
                    break;
                case 1002:
                    presenter.searchResults(keyword);
                    break;
                case 2002:
                    presenter.searchSuggestions(keyword);
                    break;
            }
        }
    }

    /**
     * 显示搜索结果
     */
    @Override
    public void showResults(List<String> data) {
        // All three show methods do the same thing, so whichever answer arrives last decides what
        // is listed and what a tap returns.
        results = data;
        resultAdapter.setItems(results);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showHistory(List<String> data) {
        results = data;
        resultAdapter.setItems(results);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSuggestions(List<String> data) {
        results = data;
        resultAdapter.setItems(results);
        resultAdapter.notifyDataSetChanged();
    }
}
