/*
 * Builds a fixed list of inspection items in memory and passes it straight to the attached view,
 * with no request and no delay, so the view gets its items during the call.
 */
package com.elviro.annetconsultation.activity.applycheck;

import com.elviro.annetconsultation.bean.InspectionItem;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.ArrayList;

public class ApplyCheckPresenter extends BasePresenter<ApplyCheckContract.ApplyCheckView> {
    public void loadInspectionItems(){
        ArrayList<InspectionItem> items = new ArrayList<>();
        // Two rounds of ten entries give twenty items, each title prefixed with its round index 0
        // or 1, and every item carries the same date string.
        for(int i = 0; i < 2; i ++) {
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)1", true, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)2", true, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)3", false, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)4", true, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)4", true, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)5", false, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)6", true, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)7", false, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)8", true, "2018-12-45"));
            items.add(new InspectionItem(i + "颅脑MRI平扫 + 增强(套)9", false, "2018-12-45"));
        }


        // Nothing is delivered when no view is attached.
        if (view!=null){
            view.showInspectionItems(items);
        }
    }
}
