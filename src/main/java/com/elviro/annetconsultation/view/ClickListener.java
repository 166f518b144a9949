/*
 * Forwards View.OnClickListener callbacks to the abstract onViewClick, so subclasses implement
 * only that method.
 */
package com.elviro.annetconsultation.view;

import android.view.View;

/**
 * 点击监听：把点击交给 onViewClick
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View view);
}
