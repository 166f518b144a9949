/*
 * Empty view contract for the lock settings screen, adding nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.gesturelocksetting;

import com.elviro.annetconsultation.mvp.MvpView;

interface GestureLockSettingView extends MvpView {
}
