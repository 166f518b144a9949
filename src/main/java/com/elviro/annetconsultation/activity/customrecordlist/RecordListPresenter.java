/*
 * Loads and deletes the current user's medical records for the record list view. loadRecords
 * fetches the list through the repository, sorts it and hands it to the view. deleteRecord posts a
 * delete request for one record and, when the server reports success, tells the view which row to
 * remove. Every callback that calls the view first checks that a view is still attached, and both
 * loading outcomes dismiss the progress dialog.
 */
package com.elviro.annetconsultation.activity.customrecordlist;

import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalPresenter;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class RecordListPresenter extends BasePresenter<RecordListContract.RecordListView> {

    public void deleteRecord(List<MedicalRecordBean> records, final int position) {
        // Same bounds checks as the view: an empty list, or a position outside 0..size-1, sends no
        // request.
        if (records == null || records.size() < 1) {
            Logger.logInfo(RecordListPresenter.class, "onItemClick ---- mData == null || mData.size() < 1");
            return;
        }
        if (position < 0 || position > records.size() - 1) {
            return;
        }
        MedicalRecordBean bean = records.get(position);
        if (bean == null) {
            Logger.logInfo(RecordListPresenter.class, "consultation == null");
            return;
        }
        deleteMedical(bean.getMedicalId(), new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // The position is looked up again on success because the list can change while the
                // request is pending; indexOf returns -1 if the bean is no longer in it (for
                // example after a reload cleared it), and then nothing is removed.
                int index = records.indexOf(bean);
                if (view != null && index >= 0) {
                    view.removeRecord(index);
                }
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo(RecordListPresenter.class, "deleteRecord failCallBack ---- " + message);
            }
        });
    }

    /**
     * A null callback means no request is sent; otherwise medicalId and the session user id are
     * posted as parameters.
     */
    private void deleteMedical(String medicalId, final ResultCallback callBack) {
        if (callBack == null) {
            return;
        }
        // 请求URL
        String url = "http://203.0.113.10:9876/v1/medical/deleteMedical";
        // 参数设置
        HashMap params = new HashMap<>();
        params.put("medicalId", medicalId);
        params.put("userId", SessionCache.getUserId());
        // 发送请求
        VolleyClient.getInstance().postMap(url, response -> {
            Logger.logInfo(ControlHospitalPresenter.class, response.toString());
            Type type = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            // Parses the raw response into a ResponseMessage; only code OK together with message
            // success counts as deleted, and anything else passes the server message to onMessage.
            ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(response, type);
            //验证状态
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                //处理业务相关操作结束后，回调
                callBack.onResult(responseMessage.getMessage());
            } else {
                callBack.onMessage(responseMessage.getMessage());
            }
        }, error -> {
            // Network or HTTP failures pass the Volley error message to the callback, then log the
            // error.
            callBack.onMessage(error.getMessage());
            Logger.handleVolleyError(error);
        }, params);
    }

    public void loadRecords() {
        MedicalRecordRepository.getInstance().loadMedicalList(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // The progress dialog is dismissed on both outcomes, so it is not left on screen
                // after a failure.
                DialogUtil.dismissProgress();
                // The repository's result is cast to a record list and sorted before the view gets
                // it; showRecords sorts it again.
                List<MedicalRecordBean> result = (List<MedicalRecordBean>) object;
                CommonUtil.sortMedicalRecords(result);
                if (view != null) {
                    view.showRecords(result);
                }
            }

            @Override
            public void onMessage(String message) {
                DialogUtil.dismissProgress();
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }
}
