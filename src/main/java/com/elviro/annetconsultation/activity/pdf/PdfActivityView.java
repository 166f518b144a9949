/*
 * Empty view type that PdfActivity implements for its MVP base activity.
 */
package com.elviro.annetconsultation.activity.pdf;

import com.elviro.annetconsultation.mvp.MvpView;

interface PdfActivityView extends MvpView {
}
