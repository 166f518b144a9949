/*
 * Marker view interface that the activity implements for its MVP base.
 */
package com.elviro.annetconsultation.activity.addimagetag;

import com.elviro.annetconsultation.mvp.MvpView;

interface AddImageTagView extends MvpView {
}
