/*
 * View contract for the nurse screen; it adds nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.nurse;

import com.elviro.annetconsultation.mvp.MvpView;

interface NurseView extends MvpView {

}
