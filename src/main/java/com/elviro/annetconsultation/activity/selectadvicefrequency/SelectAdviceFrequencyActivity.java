/*
 * Lets the user pick a dosing frequency, either from a grid split into day, week and other tabs or
 * from a separate search screen. Each tab click asks the presenter to load that group and makes
 * only that tab's indicator visible. Results come back through showFrequencies or showError, which
 * refill the frequencies list behind the grid's adapter. Tapping a grid item finishes with result
 * code 600 and the bean under "frequencyBean". A pick made on the search screen is relayed by the
 * presenter with the same code and key, so the caller gets one result shape either way.
 */
package com.elviro.annetconsultation.activity.selectadvicefrequency;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchadvicefrequency.SearchAdviceFrequencyActivity;
import com.elviro.annetconsultation.activity.searchadvicefrequency.SearchAdviceFrequencyAdapter;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAdviceFrequencyActivity extends MVPBaseActivity<SelectAdviceFrequencyContract.SelectAdviceFrequencyView, SelectAdviceFrequencyPresenter>
        implements View.OnClickListener, AdapterView.OnItemClickListener, SelectAdviceFrequencyContract.SelectAdviceFrequencyView {

    private LinearLayout searchLayout;
    private TextView cancelText;

    private RelativeLayout dayLayout;
    private RelativeLayout weekLayout;
    private RelativeLayout otherLayout;

    private View dayIndicator;
    private View weekIndicator;
    private View otherIndicator;

    private GridView frequencyGrid;
    private SearchAdviceFrequencyAdapter adapter;
    /**
     * Handed to the adapter once, when the adapter is created. After that it is only cleared and
     * refilled, never reassigned.
     */
    private List<FrequencyBean> frequencies = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_frequency);
        initViews();
        // The day group is loaded on start. initViews has to run first because the presenter's
        // callbacks use adapter.
        presenter.loadDayFrequencies();
    }

    protected void initViews() {
        searchLayout = findViewById(R.id.ll_search_advice_frequency);
        cancelText = findViewById(R.id.tv_search_cancel);

        dayLayout = findViewById(R.id.rl_advice_frequency_day);
        weekLayout = findViewById(R.id.rl_advice_frequency_week);
        otherLayout = findViewById(R.id.rl_advice_frequency_other);

        dayIndicator = findViewById(R.id.v_index_frequency_day);
        weekIndicator = findViewById(R.id.v_index_frequency_week);
        otherIndicator = findViewById(R.id.v_index_frequency_other);

        frequencyGrid = findViewById(R.id.gv_search_result);

        frequencyGrid.setOnItemClickListener(this);
        searchLayout.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        weekLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // Creating the adapter only once keeps the grid bound to the same list if initViews runs
        // again.
        if (null == adapter) {
            adapter = new SearchAdviceFrequencyAdapter(this,
                    frequencies,
                    R.layout.item_frequency);

            frequencyGrid.setAdapter(adapter);
        }
    }

    @Override
    public void showFrequencies(List<FrequencyBean> frequencyBeans) {
        frequencies.clear();
        // Null or empty input leaves the grid empty rather than failing.
        if (null != frequencyBeans && frequencyBeans.size() > 0)
            frequencies.addAll(frequencyBeans);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String errorMessage) {
        Logger.logInfo(SearchAdviceFrequencyActivity.class, "searchFrequencyFailed ---- " + errorMessage);
        // On error the grid is emptied so items from the previously loaded group cannot be tapped.
        // The message only goes to the log.
        frequencies.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_advice_frequency:
                presenter.openSearch();
                break;
            case R.id.tv_search_cancel:
                SelectAdviceFrequencyActivity.this.finish();
                break;
            case R.id.rl_advice_frequency_day:
                // Every tab click reloads its group, even when that tab is already showing. The
                // indicators switch at once, whether or not the load succeeds.
                presenter.loadDayFrequencies();
                dayIndicator.setVisibility(View.VISIBLE);
                weekIndicator.setVisibility(View.GONE);
                otherIndicator.setVisibility(View.GONE);
                break;
            case R.id.rl_advice_frequency_other:
                presenter.loadOtherFrequencies();
                dayIndicator.setVisibility(View.GONE);
                weekIndicator.setVisibility(View.GONE);
                otherIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_advice_frequency_week:
                presenter.loadWeekFrequencies();
                dayIndicator.setVisibility(View.GONE);
                weekIndicator.setVisibility(View.VISIBLE);
                otherIndicator.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes frequencies, the same list the adapter was given.
        FrequencyBean bean = frequencies.get(position);

        SelectAdviceFrequencyActivity activity = SelectAdviceFrequencyActivity.this;
        Intent data = new Intent();
        data.putExtra("frequencyBean", bean);
        // Code 600 with key "frequencyBean" matches what the presenter sends when the choice comes
        // from the search screen.
        activity.setResult(600, data);
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the presenter can relay a choice made on the search screen that openSearch
        // started.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

}
