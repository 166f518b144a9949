/*
 * Empty view interface that gives the anesthesia file screen its MVP view type.
 */
package com.elviro.annetconsultation.activity.anesthesiaweb;

import com.elviro.annetconsultation.mvp.MvpView;

interface AnesthesiaWebView extends MvpView {

}
