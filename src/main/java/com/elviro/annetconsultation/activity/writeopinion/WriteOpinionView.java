/*
 * Marker view contract for the opinion screen; it adds no methods.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import com.elviro.annetconsultation.mvp.MvpView;

interface WriteOpinionView extends MvpView
{
}
