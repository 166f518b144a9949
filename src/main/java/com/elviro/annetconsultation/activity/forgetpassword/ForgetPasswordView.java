/*
 * Empty view contract joining the password-reset screen to the MVP base.
 */
package com.elviro.annetconsultation.activity.forgetpassword;

import com.elviro.annetconsultation.mvp.MvpView;

interface ForgetPasswordView extends MvpView {
}
