/*
 * Declares the empty view contract this screen implements for its presenter.
 */
package com.elviro.annetconsultation.activity.smartinput;

import com.elviro.annetconsultation.mvp.MvpView;

public class SmartInputContract
{
    interface SmartInputView extends MvpView
    {
    }
}
