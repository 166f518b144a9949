/*
 * Declares no methods; it types the photo screen for the MVP base activity.
 */
package com.elviro.annetconsultation.activity.cameramode;

import com.elviro.annetconsultation.mvp.MvpView;

interface CameraModeView extends MvpView {
}
