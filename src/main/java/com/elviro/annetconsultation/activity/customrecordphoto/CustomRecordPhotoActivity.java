/*
 * Hosts the record detail screen: after setting its layout, it asks the presenter to add the
 * detail fragment built from the intent that started this activity.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class CustomRecordPhotoActivity extends MVPBaseActivity<RecordPhotoContract.RecordPhotoView, RecordPhotoPresenter> implements RecordPhotoContract.RecordPhotoView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_record_photo);

        presenter.loadDetailFragment();
    }

}
