/*
 * Declares the single callback the image presenter uses to hand loaded image data, or null, to the
 * image list screen.
 */
package com.elviro.annetconsultation.activity.showimage;

import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.mvp.MvpView;

public class ShowImageContract {
    interface ShowImageView extends MvpView {
        void showImages(LisImageBean lisImageBean);
    }
}
