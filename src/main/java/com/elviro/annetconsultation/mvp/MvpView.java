/*
 * Lets a presenter get an Android Context from the attached view.
 */
package com.elviro.annetconsultation.mvp;

import android.content.Context;

public interface MvpView {
    Context getContext();
}
