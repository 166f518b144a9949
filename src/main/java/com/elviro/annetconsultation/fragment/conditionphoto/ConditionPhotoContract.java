/*
 * Declares the view and presenter roles for the photo screen: the view is attached, asked to load
 * by organization code and patient number, receives results through showPhotos, and is detached
 * when done.
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import com.elviro.annetconsultation.bean.PhotoModeAttachment;

import java.util.ArrayList;

public class ConditionPhotoContract {

    interface ConditionPhotoView {

        /**
         * 根据患者检索影像附件并显示
         */
        void showPhotos(ArrayList<PhotoModeAttachment> result);

    }

    interface ConditionPhotoPresenter{

        /**
         * 绑定View
         */
        void attachView(ConditionPhotoView view);

        /**
         * 解绑
         */
        void detachView();

        /**
         * 根据病案号获取影像附件
         * @param orgCode 机构编号
         * @param patientSno 病案号
         */
        void loadPhotos(String orgCode, String patientSno);
    }

}
