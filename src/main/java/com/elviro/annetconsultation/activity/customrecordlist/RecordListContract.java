/*
 * Declares the calls RecordListPresenter makes on the record list screen: remove one row, show
 * loaded records and report a load error.
 */
package com.elviro.annetconsultation.activity.customrecordlist;

import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class RecordListContract {

    interface RecordListView extends MvpView {

        void removeRecord(int position);

        void showRecords(List<MedicalRecordBean> records);

        void showError(String message);
    }
}
