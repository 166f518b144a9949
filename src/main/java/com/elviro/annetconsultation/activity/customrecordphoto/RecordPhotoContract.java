/*
 * View contract for the record photo screen; it adds no methods to MvpView.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

import com.elviro.annetconsultation.mvp.MvpView;

public class RecordPhotoContract {

    interface RecordPhotoView extends MvpView {

    }
}
