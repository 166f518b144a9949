/*
 * Declares the callbacks AdvicePresenter uses to drive AdviceActivity: switching the advice type
 * and showing how many advice items were added.
 */
package com.elviro.annetconsultation.activity.advice;

import com.elviro.annetconsultation.mvp.MvpView;

/**
 * 医嘱页面契约类
 */

public class AdviceContract{
    interface AdviceView extends MvpView {

        /** 切换医嘱类型 */
        void toggleAdviceType();

        /**
         * 更新添加医嘱数量
         */
        void updateAddCount(int count);


    }
}
