/*
 * Empty view contract for GaoPaiYiActivity; it adds nothing beyond MvpView.
 */
package com.elviro.annetconsultation.activity.gaopaiyi;

import com.elviro.annetconsultation.mvp.MvpView;

interface GaoPaiYiView extends MvpView {
}
