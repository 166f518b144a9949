/*
 * Displays the drug unit selection layout and nothing more. Its presenter type is Object, it
 * registers no listeners and it never calls setResult, so the caller sees RESULT_CANCELED when it
 * finishes.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugunit;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class SelectAdviceDrugUnitActivity extends MVPBaseActivity<SelectAdviceDrugUnitView, Object> implements SelectAdviceDrugUnitView{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_drug_unit);
    }

}
