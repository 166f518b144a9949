/*
 * Declares the view callbacks for the add-card flow: success, or failure with a message.
 */
package com.elviro.annetconsultation.activity.addbankcard;

import com.elviro.annetconsultation.mvp.MvpView;

public class AddBankCardContract {

    interface AddBankCardView extends MvpView{
        void onAddSuccess();
        void onAddFailed(String message);
    }
}
