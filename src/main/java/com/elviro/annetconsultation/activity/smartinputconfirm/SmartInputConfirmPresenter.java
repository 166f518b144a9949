/*
 * Handles login from the confirm screen: with a non-null bean and an attached view, it saves the
 * bean's IP, port and token through CommonUtil, then opens the voice input screen with the same
 * bean and finishes the confirm screen.
 */
package com.elviro.annetconsultation.activity.smartinputconfirm;

import android.content.Intent;

import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

public class SmartInputConfirmPresenter extends BasePresenter<SmartInputConfirmContract.SmartInputConfirmView>
{
    public void goToVoiceInput(SmartInputInfoBean smartInputInfoBean) {
        // A null bean is checked before a null view; in either case nothing is saved and no screen
        // opens.
        if (null == smartInputInfoBean) {
            Logger.logInfo(SmartInputConfirmPresenter.class, "smartInputInfoBean == null");
        } else if (null == view) {
            Logger.logInfo(SmartInputConfirmPresenter.class, "mView == null");
        } else {
            CommonUtil.saveSmartInputLoginInfo(smartInputInfoBean.getIP(), smartInputInfoBean.getPORT(), smartInputInfoBean.getTOKEN());
            SmartInputConfirmActivity smartInputConfirmActivity = (SmartInputConfirmActivity) view.getContext();

            Intent intent = new Intent(smartInputConfirmActivity, SmartInputVoiceActivity.class);
            intent.putExtra("smartInputInfoBean", smartInputInfoBean);
            smartInputConfirmActivity.startActivity(intent);
            // Finishing leaves the voice screen in its place, so back from it skips this screen.
            smartInputConfirmActivity.finish();
        }
    }
}
