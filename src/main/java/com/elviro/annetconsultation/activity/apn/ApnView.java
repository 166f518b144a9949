/*
 * Empty view interface that gives the APN screen its MVP view type.
 */
package com.elviro.annetconsultation.activity.apn;

import com.elviro.annetconsultation.mvp.MvpView;

interface ApnView extends MvpView {

}
