/*
 * Empty view interface for the associated-hospital screen; adds nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.associatedhospital;

import com.elviro.annetconsultation.mvp.MvpView;

interface AssociatedHospitalView extends MvpView {
}
