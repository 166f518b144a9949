package com.elviro.annetconsultation.activity.searchpatient;

import com.elviro.annetconsultation.mvp.MvpView;

/**
 * 根据条件搜索患者
 */

interface SearchPatientView extends MvpView {

}
