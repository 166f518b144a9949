/*
 * Searches order frequencies as the user types and returns the tapped one to the caller under
 * "frequencyBean". Each text change clears the shared list and asks CdrApi for matches. Replies
 * for a keyword that is no longer current are dropped, so only the latest query fills the list.
 * The adapter reads the same frequencies list it was given, so changes show after
 * notifyDataSetChanged.
 */
package com.elviro.annetconsultation.activity.searchadvicefrequency;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.AdviceFrequences;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索医嘱频次，选中后以结果码200返回 frequencyBean
 */
public class SearchAdviceFrequencyActivity extends BaseActivity implements TextWatcher {

    /**
     * Shared with the adapter, which displays this exact list.
     */
    private final List<FrequencyBean> frequencies = new ArrayList<>();
    private SearchAdviceFrequencyAdapter adapter;
    /**
     * The trimmed text of the latest change; each reply compares its own keyword against it.
     */
    private String currentKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_advice_frequency);
        ((EditText) findViewById(R.id.et_search_frequency)).addTextChangedListener(this);
        findViewById(R.id.tv_search_cancel).setOnClickListener(v -> finish());
        ListView resultList = (ListView) findViewById(R.id.lv_search_frequency);
        adapter = new SearchAdviceFrequencyAdapter(this, frequencies, R.layout.item_search_frequency);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // The row position indexes frequencies directly, because the adapter shows that list.
            intent.putExtra("frequencyBean", frequencies.get(position));
            setResult(200, intent);
            finish();
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        currentKeyword = keyword;
        frequencies.clear();
        // An empty keyword shows an empty list without sending a request.
        if (keyword.isEmpty()) {
            adapter.notifyDataSetChanged();
            return;
        }
        new CdrApi().getOrderFrequence(keyword, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // For example, after typing "q" and then "qd", a late reply for "q" finds
                // currentKeyword is "qd" and is ignored.
                if (!keyword.equals(currentKeyword)) {
                    return;
                }
                frequencies.clear();
                // A result of another type, or one with a null list, leaves the list empty.
                if (result instanceof AdviceFrequences && ((AdviceFrequences) result).getOrderFrequence() != null) {
                    frequencies.addAll(((AdviceFrequences) result).getOrderFrequence());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMessage(String message) {
                // A message reply is only logged, and the list stays as it was cleared.
                Logger.logInfo(SearchAdviceFrequencyActivity.class, message);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
