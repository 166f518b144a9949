/*
 * Toggles whether a patient is followed. onConcernClick screens the bean, follows at once or asks
 * for confirmation before unfollowing, then sends the update on a background task through
 * CdsOperationManager. When the reply comes back, the bean's concerned flag is changed in place on
 * success, a toast is shown either way, and the ConcernListener given to the constructor receives
 * the bean and the outcome so its owner can refresh the row.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.CdsOperationManager;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

public class ConcernHandler {
    private ConcernListener listener;
    /**
     * success is true only when the server replied "0". The bean passed is the same instance that
     * was clicked.
     */
    public interface ConcernListener{
        void onConcernChanged(PatientBean patientBean,boolean success);
    }
    public ConcernHandler(ConcernListener concernListener){
        listener= concernListener;
    }
    /**
     * 点击关注
     */
    public void onConcernClick(final ImageView view, final PatientBean bean, Context context){
        String concerned = bean.getConcerned() ;
        // An empty concerned value means the state is unknown, so the click is ignored without
        // feedback.
        if(CommonUtil.isEmpty(concerned)){
            return;
        }
        // Only beans whose treatType is "2" can be toggled; per the toast, that means inpatients.
        // Any other bean gets a toast and no request is sent.
        if(!"2".equals(bean.getTreatType())){
            ToastUtil.showToast("只能关注住院病人");
            return;
        }
        // "0" means not followed, so following goes ahead directly. Any other non-empty value
        // counts as followed and needs confirmation before the unfollow.
        if("0".equals(concerned)){ // 点击关注
            Logger.logInfo("点击关注病人");
            updateConcern(view, bean,true);
        }else{ // 点击取消关注
            Logger.logInfo("点击取消关注病人");
            showCancelDialog(view,bean,context);
        }
    }

    /**
     * 点击取消关注时弹窗
     * @param bean 病人信息
     * @param context 上下文
     */
    private void showCancelDialog(final ImageView imgView, final PatientBean bean, Context context) {
        CustomDialog.Builder messageBuilder = new CustomDialog.Builder(context);
        messageBuilder.setLayoutId(R.layout.view_base_dialog);

        messageBuilder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            // The dialog is dismissed before the update starts; the cancel button only dismisses
            // it.
            dialog.dismiss();
            updateConcern(imgView,bean,false);
        });
        messageBuilder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        messageBuilder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        messageBuilder.setContent(CommonUtil.getStringRes(R.string.confirm_cancel_follow));
        CustomDialog cancelDialog = messageBuilder.createMessageDialog();
        cancelDialog.show();
    }

    /**
     * 更新关注状态，无论成功还是失败均弹出提示；失败时提示操作失败
     */
    @SuppressLint("StaticFieldLeak")
    private void updateConcern(final ImageView imgView, final PatientBean bean, final boolean follow){
        new WebServiceTask<Object, Object, String>(){
            @Override
            protected String doInBackground(Object... params) {
                String result = "";
                // The bean given to executeProxy arrives as params[0]. Missing params yield "",
                // which onPostExecute treats as a failure.
                if(params == null || params.length < 1){
                    return result;
                }
                PatientBean patientBean = (PatientBean) params[0];
                // The bean is sent with its concerned value unchanged; the flag is flipped only
                // after a "0" reply.
                result = CdsOperationManager.getInstance().updateBindedPatient(patientBean);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                String concern = bean.getConcerned();
                String patientState = bean.getPatientState();
                // A "0" result counts as success. For example, following a bean whose concerned is
                // "0" with reply "0" sets it to "1" and calls the listener with (bean, true). Any
                // other reply keeps the old value and reports false.
                if("0".equals(result)){
                    bean.setConcerned(follow? "1" : "0");
                    ToastUtil.showToast(follow? CommonUtil.getStringRes(R.string.concerned_patient_success) : CommonUtil.getStringRes(R.string.cancel_patient_success));
                }else{
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.option_fail));
                }
                if(listener!=null){
                    listener.onConcernChanged(bean,"0".equals(result));
                }
            }
        }.executeProxy(bean);
    }
}
