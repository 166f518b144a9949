/*
 * Activity for the consultation advice form; it implements the view contract that its presenter
 * calls back into. On creation it binds the fields, prefills them from an AdviceBean extra when
 * one is given, and starts the usage load. Taps on the days and usage rows go to presenter
 * pickers, and the frequency row opens a separate selection screen whose result returns with codes
 * 1000 and 2000. The add button hands the field views to the presenter for validation, which
 * returns the advice to the caller and finishes.
 */
package com.elviro.annetconsultation.activity.createconsulationadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.advicefrequencyselect.AdviceFrequencySelectActivity;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class CreateConsulationAdviceActivity extends MVPBaseActivity<ConsulationAdviceContract.ConsulationAdviceView, ConsulationAdvicePresenter>
        implements View.OnClickListener, ConsulationAdviceContract.ConsulationAdviceView {

    /**
     * Serves as the anchor for the usage popup.
     */
    private LinearLayout rootLayout;
    private ImageView quitIcon;
    private TextView addAdviceButton;

    /**
     * These views hold the form state: the prefill and the presenter callbacks write them, and
     * submitAdvice reads them.
     */
    private EditText nameInput;
    private EditText perDosageInput;
    private TextView frequencyCodeView;
    private TextView frequencyDescView;
    private LinearLayout frequencyLayout;
    private TextView usageDescView;
    private LinearLayout usageLayout;
    private TextView daysView;
    private LinearLayout daysLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or the lookups in initViews find no views.
        setContentView(R.layout.activity_create_consultaion_advice);
        initViews();
        // Runs after initViews so that the prefill writes into bound views.
        fillFormFromIntent();
    }

    private void fillFormFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no bean extra the form stays blank, as for a new advice.
            AdviceBean adviceBean = (AdviceBean) intent.getSerializableExtra("adviceBean");
            if (adviceBean != null) {
                UiHelper.setTextViewValue(frequencyCodeView, adviceBean.getFrequencyCode());
                UiHelper.setTextViewValue(frequencyDescView, adviceBean.getFrequencyDescription());
                UiHelper.setTextViewValue(daysView, adviceBean.getDays());
                UiHelper.setTextViewValue(usageDescView, adviceBean.getUsageDescription());
                UiHelper.setTextViewValue(nameInput, adviceBean.getName());
                UiHelper.setTextViewValue(perDosageInput, adviceBean.getPerDosage());
            }
        }
        // The usage load runs whether or not a bean was supplied.
        presenter.loadUsages();
    }

    protected void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_create_advice_root);
        quitIcon = (ImageView) findViewById(R.id.iv_advice_quit);
        addAdviceButton = (TextView) findViewById(R.id.tv_add_advice);

        nameInput = (EditText) findViewById(R.id.et_advice_name);
        perDosageInput = (EditText) findViewById(R.id.et_advice_per_dosage);
        frequencyCodeView = (TextView) findViewById(R.id.tv_advice_frequency_code);
        frequencyDescView = (TextView) findViewById(R.id.tv_advice_frequency_desc);
        frequencyLayout = (LinearLayout) findViewById(R.id.ll_advice_frequency);
        usageDescView = (TextView) findViewById(R.id.tv_advice_usage_desc);
        usageLayout = (LinearLayout) findViewById(R.id.ll_advice_usage);
        daysView = (TextView) findViewById(R.id.tv_advice_days);
        daysLayout = (LinearLayout) findViewById(R.id.ll_advice_days);

        // The activity is the single click listener for these views, and onClick dispatches by
        // view id.
        quitIcon.setOnClickListener(this);
        addAdviceButton.setOnClickListener(this);
        frequencyLayout.setOnClickListener(this);
        usageLayout.setOnClickListener(this);
        daysLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent, such as a plain cancel, is ignored.
        if (data == null) {
            return;
        }
        // 1000 is the request code used in onClick, and 2000 is the result code expected from the
        // frequency screen.
        if (1000 == requestCode
                && 2000 == resultCode) {
            // 选择频率的回调
            AdviceFrequencyBean frequencyBean = (AdviceFrequencyBean) data.getSerializableExtra("adviceFrequencyBean");
            fillFrequency(frequencyBean);
        }
    }

    private void fillFrequency(AdviceFrequencyBean frequencyBean) {
        // A null bean leaves the current frequency in place; code and description are written
        // together, which meets submitAdvice's check for both.
        if (frequencyBean != null) {
            UiHelper.setTextViewValue(frequencyCodeView, frequencyBean.getFrequencyCode());
            UiHelper.setTextViewValue(frequencyDescView, frequencyBean.getFrequencyDescription());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advice_quit:
                finish();
                break;

            case R.id.ll_advice_days:
                // showFrequencyPicker fills the days field through the setDays callback.
                presenter.showFrequencyPicker();
                break;

            case R.id.ll_advice_frequency:
                startActivityForResult(new Intent(this, AdviceFrequencySelectActivity.class), 1000);
                break;

            case R.id.ll_advice_usage:
                presenter.showUsageDialog(rootLayout);
                break;

            case R.id.tv_add_advice:
                // The views themselves are passed, so their text is read at the moment of
                // submission.
                presenter.submitAdvice(nameInput, perDosageInput, frequencyCodeView, frequencyDescView, usageDescView, daysView);
                break;

            default:
                break;
        }
    }

    @Override
    public void setDays(String days) {
        // Called from the presenter's picker callback with the chosen label, for example "两周".
        UiHelper.setTextViewValue(daysView, days);
    }

    @Override
    public void setUsageDescription(String usageDescription) {
        // Called after a usage is tapped in the popup.
        UiHelper.setTextViewValue(usageDescView, usageDescription);
    }
}
