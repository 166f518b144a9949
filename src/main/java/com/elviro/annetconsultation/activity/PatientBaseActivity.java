/*
 * Gives patient screens a helper, PatientFollowHelper, that follows or unfollows a patient. A
 * concerned value of "0" starts following at once; any other non-empty value first asks for
 * confirmation. updateFollowState sends the patient to CdsOperationManager in the background. A
 * result of "0" shows a success toast and broadcasts initPatientListAction; any other result shows
 * a failure toast.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.engine.CdsOperationManager;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

public class PatientBaseActivity extends BaseActivity {

	/**
	 * The broadcast action sent after a successful follow change.
	 */
	protected String initPatientListAction = "INIT_PATIENT_LIST";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
 
	public class PatientFollowHelper{
		/**
		 * 关注、取消关注操作
		 */
		public void onFollowClick(final ImageView followBtn, final PatientBean patientBean, Context context) {
			String concerned = patientBean.getConcerned();

			// An empty or missing concerned value ignores the click.
			if (!CommonUtil.isEmpty(concerned)) {
				if ("0".equals(concerned)) {	// 关注
					Logger.logInfo("点击关注病人");
					updateFollowState(followBtn, patientBean, true);
				} else {
					Logger.logInfo("点击取消关注病人");
					showCancelFollowDialog(followBtn, patientBean, context);
				}
			}
		}

		private void showCancelFollowDialog(ImageView followBtn, PatientBean patientBean, Context context) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setLayoutId(R.layout.view_base_dialog);
			// The dialog is dismissed before the request starts; only this confirm button sends
			// follow=false.
			builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
				dialog.dismiss();
				updateFollowState(followBtn, patientBean, false);
			});
			builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> {
				dialog.dismiss();
			});
			builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
			builder.setContent(CommonUtil.getStringRes(R.string.confirm_cancel_follow));
			builder.createMessageDialog().show();
		}

		/** 更新病人关注状态
		 * @param followBtn
		 * @param patient 操作的病人实例
		 */
		private void updateFollowState(final ImageView followBtn, final PatientBean patient, final boolean follow){
			new WebServiceTask(){
				@Override
				protected Object doInBackground(Object... params){
					// params holds the patient passed to executeProxy; with no params the result
					// is an empty string, which counts as failure.
					return queryConcernResult(params);
				}
				@Override
				protected void onPostExecute(Object result){
					String mainDescribe = (String)result;
					handleResult(mainDescribe);
				}

				protected String queryConcernResult(Object... params)
				{
					String concerResult = "";
					if(params!=null&&params.length>=1){
						PatientBean patientBean = (PatientBean) params[0];
						concerResult = CdsOperationManager.getInstance().
								updateBindedPatient(patientBean);
					}
					return concerResult;
				}

				protected void handleResult(String concerBean){
					patient.getConcerned();
					patient.getPatientState();

					// Only "0" counts as success, and follow chooses between the follow and
					// unfollow success messages.
					if ("0".equals(concerBean)) {
						ToastUtil.show(follow ? CommonUtil.getStringRes(R.string.concerned_patient_success) : CommonUtil.getStringRes(R.string.cancel_patient_success));
						// 更新关注UI
						PatientBaseActivity.this.sendBroadcast(new Intent(initPatientListAction));
					} else {
						ToastUtil.show(CommonUtil.getStringRes(R.string.option_fail));
					}
				}
			}.executeProxy(patient);
		}
	}

}
