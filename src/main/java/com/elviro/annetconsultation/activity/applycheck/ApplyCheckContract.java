/*
 * Declares the single callback through which the inspection-item list reaches the application
 * screen.
 */
package com.elviro.annetconsultation.activity.applycheck;

import com.elviro.annetconsultation.bean.InspectionItem;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.ArrayList;

public class ApplyCheckContract {
    interface ApplyCheckView extends MvpView{
        void showInspectionItems(ArrayList<InspectionItem> data);
    }
}
