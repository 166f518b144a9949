/*
 * Marker view interface for the remote rounds screen, adding nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import com.elviro.annetconsultation.mvp.MvpView;

interface RemoteRoundsView extends MvpView {


}
