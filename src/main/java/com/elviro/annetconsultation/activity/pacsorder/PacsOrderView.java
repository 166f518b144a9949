/*
 * Empty view contract that PacsOrderActivity implements for its MVP base.
 */
package com.elviro.annetconsultation.activity.pacsorder;

import com.elviro.annetconsultation.mvp.MvpView;

interface PacsOrderView extends MvpView {

}
