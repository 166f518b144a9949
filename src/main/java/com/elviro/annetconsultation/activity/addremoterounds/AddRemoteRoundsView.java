/*
 * View contract for the remote-rounds screen, adding nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.addremoterounds;

import com.elviro.annetconsultation.mvp.MvpView;

interface AddRemoteRoundsView extends MvpView {
}
