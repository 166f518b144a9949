/*
 * Callback through which ImageListLoader hands over a loaded image list, or null on failure.
 */
package com.elviro.annetconsultation.fragment.gaopaiyi;

import com.elviro.annetconsultation.bean.LisImageBean;

public class GaoPaiYiCallbacks {

    interface ImageListListener {
        void onImageListLoaded(LisImageBean data);
    }

}
