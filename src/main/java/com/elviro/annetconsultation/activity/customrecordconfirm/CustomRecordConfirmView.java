/*
 * Empty view contract that the record confirmation activity implements.
 */
package com.elviro.annetconsultation.activity.customrecordconfirm;

import com.elviro.annetconsultation.mvp.MvpView;

interface CustomRecordConfirmView extends MvpView {
}
