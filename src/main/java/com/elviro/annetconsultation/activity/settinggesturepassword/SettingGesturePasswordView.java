/*
 * Empty view contract for the gesture-password settings screen.
 */
package com.elviro.annetconsultation.activity.settinggesturepassword;

import com.elviro.annetconsultation.mvp.MvpView;

interface SettingGesturePasswordView extends MvpView {

}
