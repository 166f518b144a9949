/*
 * Empty view contract that lets PrescriptionDetailsActivity plug into the MVP base activity.
 */
package com.elviro.annetconsultation.activity.prescriptiondetails;

import com.elviro.annetconsultation.mvp.MvpView;

interface PrescriptionDetailsView extends MvpView {
}
