/*
 * A marker view interface for the user detail screen, declaring no methods beyond MvpView.
 */
package com.elviro.annetconsultation.activity.userdetail;

import com.elviro.annetconsultation.mvp.MvpView;

interface UserDetailView extends MvpView{
}
