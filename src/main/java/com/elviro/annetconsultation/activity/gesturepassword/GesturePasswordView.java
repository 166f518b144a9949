/*
 * Empty view contract for the gesture check screen, extending only MvpView.
 */
package com.elviro.annetconsultation.activity.gesturepassword;

import com.elviro.annetconsultation.mvp.MvpView;

interface GesturePasswordView extends MvpView{
}
