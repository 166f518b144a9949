/*
 * Declares the callbacks AboutPresenter uses to push the version text, update information and
 * errors to the About screen.
 */
package com.elviro.annetconsultation.activity.about;

import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.mvp.MvpView;

public class AboutContract {

    interface AboutView extends MvpView {

        void showVersionName();     //显示版本名称

        void showUpdateInfo(VersionUpdateBean bean);   //显示版本更新信息

        void showError(String code ,String message);   //显示错误信息

        void showVersionWithCode();       //显示版本号

    }


}
