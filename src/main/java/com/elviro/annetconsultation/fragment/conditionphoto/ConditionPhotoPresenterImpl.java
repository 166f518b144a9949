/*
 * Loads photo attachments for one patient and hands them to the attached view. If either id is
 * empty the presenter logs it and makes no request, so the view keeps what it already shows. A
 * non-list result, an empty list or an error message all reach the view as showPhotos(null). Each
 * callback checks mView, so results that arrive after detachView are dropped.
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.PhotoApi;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;

public class ConditionPhotoPresenterImpl implements ConditionPhotoContract.ConditionPhotoPresenter {

    private ConditionPhotoContract.ConditionPhotoView mView;

    @Override
    public void attachView(ConditionPhotoContract.ConditionPhotoView view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    @Override
    public void loadPhotos(String orgCode, String patientSno) {
        if (CommonUtil.isEmpty(orgCode)) {
            Logger.logInfo("orgCode 为空");
        } else if (CommonUtil.isEmpty(patientSno)) {
            Logger.logInfo("patientSno 为空");
        } else {
            PhotoApi.getInstance().getPhotoAttachmentByPatient(orgCode, patientSno, new ResultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(Object result) {
                    if (mView != null){
                        // Anything that is not an ArrayList, including null, is reported as no
                        // photos.
                        if (result instanceof ArrayList){
                            ArrayList<PhotoModeAttachment> arrays = (ArrayList<PhotoModeAttachment>) result;
                            if (arrays.size() != 0) {
                                mView.showPhotos(arrays);
                            } else {
                                mView.showPhotos(null);
                            }
                        } else {
                            mView.showPhotos(null);
                        }
                    }
                }

                @Override
                public void onMessage(String mess) {
                    if (mView != null){
                        mView.showPhotos(null);
                    }
                }
            });
        }
    }

}
