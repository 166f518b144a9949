/*
 * Marker view interface for the drug unit screen. It adds nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugunit;

import com.elviro.annetconsultation.mvp.MvpView;

interface SelectAdviceDrugUnitView extends MvpView {


}
