/*
 * View contract for the prescription confirmation screen, adding nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.confirmprescription;

import com.elviro.annetconsultation.mvp.MvpView;

interface ConfirmPrescriptionView extends MvpView {
}
