/*
 * Drives the scan step: it opens the capture screen for a result and, when a result with the
 * matching request code carries a serializable info bean, tells the PC side to close its QR window
 * and moves on to the confirm screen with the same bean. The view's context is cast to
 * SmartInputActivity to start activities, so both navigation steps are skipped while view is null.
 * A missing intent or missing bean is only logged.
 */
package com.elviro.annetconsultation.activity.smartinput;

import android.content.Intent;

import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.smartinputconfirm.SmartInputConfirmActivity;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.util.Logger;

public class SmartInputPresenter extends BasePresenter<SmartInputContract.SmartInputView>
{
    /**
     * One code, 100, is used both to start the capture screen and to recognise its result in
     * onScanResult.
     */
    private static int requestCode = 100;

    public void openScanner() {
        if (null != view) {
            SmartInputActivity smartInputActivity = (SmartInputActivity) view.getContext();

            Intent intent = new Intent(smartInputActivity, CaptureActivity.class);

            smartInputActivity.startActivityForResult(intent, requestCode);
        }
    }

    public void onScanResult(int requestCode, int resultCode, Intent data) {
        // The parameter shadows the static field, so the field is named through the class to
        // compare the two.
        if (SmartInputPresenter.requestCode == requestCode) {
            if (null == data) {
                Logger.logInfo(SmartInputPresenter.class, "data == null");
            } else {
                sendScanInfo(data);
            }
        }
    }

    private void sendScanInfo(Intent data) {
        SmartInputInfoBean smartInputInfoBean = (SmartInputInfoBean) data.getSerializableExtra("smartInputInfoBean");

        if (null == smartInputInfoBean) {
            Logger.logInfo(SmartInputPresenter.class, "smartInputInfoBean == null");
        } else {
            // The close request is not awaited: both callbacks only log, and the navigation below
            // runs whatever the outcome.
            new CdrApi().sendMessage2PC(smartInputInfoBean, "ClosePCQRWindow", new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    Logger.logInfo(SmartInputPresenter.class, "扫码关闭信息发送成功");
                }

                @Override
                public void onMessage(String message) {
                    Logger.logInfo(SmartInputPresenter.class, "扫码关闭信息发送失败");
                }
            });

            if (null != view) {
                SmartInputActivity smartInputActivity = (SmartInputActivity)view.getContext();

                Intent intent = new Intent(smartInputActivity, SmartInputConfirmActivity.class);
                intent.putExtra("smartInputInfoBean", smartInputInfoBean);
                smartInputActivity.startActivity(intent);

                // Finishing here means back from the confirm screen does not return to the scan
                // screen.
                smartInputActivity.finish();
            }
        }
    }
}
