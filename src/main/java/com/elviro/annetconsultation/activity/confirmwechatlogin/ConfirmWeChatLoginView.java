/*
 * View contract for the WeChat login confirmation screen, adding nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.confirmwechatlogin;

import com.elviro.annetconsultation.mvp.MvpView;

interface ConfirmWeChatLoginView extends MvpView {
}
