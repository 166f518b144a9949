/*
 * Declares the one view callback the image presenter uses to switch the header label.
 */
package com.elviro.annetconsultation.activity.recordimage;

import com.elviro.annetconsultation.mvp.MvpView;

public class RecordImageContract {

    interface RecordImageView extends MvpView {
        void setSelectMode(boolean b);
    }
}
