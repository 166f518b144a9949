/*
 * Defines the callbacks the advice class presenter uses to hand a loaded class list, or a failure
 * message, back to the selection screen.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class SelectAdviceContract {
  interface SelectAdviceView extends MvpView {
    /**
     * 显示所有的医嘱类别
     *
     * @param classes 医嘱类别
     */
    void showAdviceClasses(List<AdviceClassBean> classes);

    /**
     * 显示错误消息
     *
     * @param error 错误消息
     */
    void showError(String error);
  }

}
