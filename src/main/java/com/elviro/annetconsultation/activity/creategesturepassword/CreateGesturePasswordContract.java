/*
 * Declares the callbacks the gesture-password presenter uses to report a save result.
 */
package com.elviro.annetconsultation.activity.creategesturepassword;

import com.elviro.annetconsultation.mvp.MvpView;

public class CreateGesturePasswordContract {

  interface CreateGesturePasswordView extends MvpView {
      void onSetSuccess(String password);

      void onSetFailure(String code, String msg);
  }

}
