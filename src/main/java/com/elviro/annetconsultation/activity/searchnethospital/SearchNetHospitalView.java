/*
 * Marker view contract for the hospital search screen, adding nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.searchnethospital;

import com.elviro.annetconsultation.mvp.MvpView;

interface SearchNetHospitalView extends MvpView {
}
