/*
 * Searches order usages as the user types and returns the tapped one with result code 400 under
 * "adviceUsageBean". Each change stores the trimmed text as latestKeyword, and the CdrApi
 * callbacks compare their own keyword against it so stale replies are ignored. showUsages keeps
 * usages and the adapter's names at the same positions, so a tapped row index picks its bean.
 */
package com.elviro.annetconsultation.activity.searchadviceusage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.AdviceUsageResults;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索医嘱用法（给药途径），选中后以结果码400返回 adviceUsageBean
 */
public class SearchAdviceUsageActivity extends BaseActivity implements TextWatcher {

    private final List<AdviceUsageBean> usages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Null until the first text change; each callback compares against it.
     */
    private String latestKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_advice_usage);
        ((EditText) findViewById(R.id.et_search_usage)).addTextChangedListener(this);
        findViewById(R.id.tv_search_cancel).setOnClickListener(v -> finish());
        ListView resultList = (ListView) findViewById(R.id.lv_search_usage);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("adviceUsageBean", usages.get(position));
            setResult(400, intent);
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
        latestKeyword = keyword;
        // An empty keyword clears the results without sending a request.
        if (keyword.isEmpty()) {
            showUsages(null);
            return;
        }
        new CdrApi().getOrderUsage(keyword, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (!keyword.equals(latestKeyword)) {
                    return;
                }
                // Any result that is not an AdviceUsageResults clears the list.
                showUsages(result instanceof AdviceUsageResults ? ((AdviceUsageResults) result).getOrderUsage() : null);
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo(SearchAdviceUsageActivity.class, message);
                // A message for a stale keyword is ignored, while one for the current keyword
                // clears the list.
                if (!keyword.equals(latestKeyword)) {
                    return;
                }
                showUsages(null);
            }
        });
    }

    private void showUsages(List<AdviceUsageBean> list) {
        // Both lists are cleared and refilled together so their indexes stay aligned; null leaves
        // both empty.
        usages.clear();
        adapter.clear();
        if (list != null) {
            usages.addAll(list);
            for (AdviceUsageBean usage : list) {
                adapter.add(usage.getUsageName());
            }
        }
    }
}
