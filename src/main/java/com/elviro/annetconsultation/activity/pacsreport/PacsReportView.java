/*
 * Empty view contract that PacsReportActivity implements for its MVP base.
 */
package com.elviro.annetconsultation.activity.pacsreport;

import com.elviro.annetconsultation.mvp.MvpView;

interface PacsReportView extends MvpView {
}
