package com.elviro.annetconsultation.activity.selectconsultationmember;

import com.elviro.annetconsultation.mvp.MvpView;

/**
 * Marker view type for the member picker; it adds no callbacks.
 */
interface ConsultationMemberView extends MvpView {
}
