/*
 * Screen that confirms sending a medical record into a discussion; the presenter handles view
 * wiring, data loading and clicks.
 */
package com.elviro.annetconsultation.activity.customrecordconfirm;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class CustomRecordConfirmActivity extends MVPBaseActivity<CustomRecordConfirmView, CustomRecordConfirmPresenter>
        implements CustomRecordConfirmView {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_record);
        // bindViews must run before loadIntentData, because loading reads the stored activity's
        // intent and fills the bound views.
        presenter.bindViews(this);
        presenter.loadIntentData();
    }
}
