/*
 * Declares the empty view contract the confirm screen implements for its presenter.
 */
package com.elviro.annetconsultation.activity.smartinputconfirm;

import com.elviro.annetconsultation.mvp.MvpView;

public class SmartInputConfirmContract
{
    interface SmartInputConfirmView extends MvpView
    {

    }
}
