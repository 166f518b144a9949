/*
 * Adds a CustomRecordDetailFragment to the record photo activity and passes it the intent's extras
 * together with the medical record bean. It reaches the activity through the attached view's
 * context, so it has to be called while a view is attached and that context is a
 * CustomRecordPhotoActivity, or the cast fails.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.fragment.customrecorddetail.CustomRecordDetailFragment;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

public class RecordPhotoPresenter extends BasePresenter<RecordPhotoContract.RecordPhotoView> {

    public void loadDetailFragment() {
        if (view == null) {
            Logger.logInfo("mView == null");
            return;
        }
        CustomRecordPhotoActivity activity = (CustomRecordPhotoActivity) view.getContext();
        Intent intent = activity.getIntent();
        if (intent == null) {
            Logger.logInfo("intent == null");
            return;
        }
        // May be null if the extra is absent; it is written back into the arguments unchanged.
        MedicalRecordBean bean = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        CustomRecordDetailFragment fragment = new CustomRecordDetailFragment();
        // The intent's extras become the fragment's arguments; with no extras the method returns
        // before any fragment is added.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.logInfo("bundle == null");
            return;
        }
        bundle.putSerializable("medicalRecordBean", bean);
        // The fragment goes into the fl_custom_record container, and its arguments are set before
        // commit, so they are in place when the fragment is created.
        transaction.add(R.id.fl_custom_record, fragment);
        fragment.setArguments(bundle);
        transaction.commit();
    }
}
