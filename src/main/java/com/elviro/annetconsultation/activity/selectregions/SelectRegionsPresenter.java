/*
 * Supplies a fixed two-entry limb list, hands first and feet second, and delivers it synchronously
 * to the attached view.
 */
package com.elviro.annetconsultation.activity.selectregions;

import com.elviro.annetconsultation.bean.LimbListBean;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.ArrayList;

public class SelectRegionsPresenter extends BasePresenter<SelectRegionsContract.SelectRegionsView> {
    /**
     * Does no I/O: it builds the lists in memory and calls view.showLimbList before returning, so
     * a view must already be attached.
     */
    public void loadLimbData(){
        ArrayList<LimbListBean> limbList = new ArrayList<>();

        ArrayList<String> footList = new ArrayList<>();
        footList.add("左足正面");
        footList.add("右足正面");
        footList.add("左足背面");
        footList.add("右足背面");
        footList.add("左足内侧");
        footList.add("右足内侧");
        footList.add("左足外侧");
        footList.add("右足外侧");

        ArrayList<String> handList = new ArrayList<>();
        handList.add("左手正面");
        handList.add("右手正面");
        handList.add("左手背面");
        handList.add("右手背面");

        // Insertion order sets the indices. Position 0 is the hand entry with four left/right
        // front/back names, and position 1 is the foot entry with eight names, which add inner and
        // outer sides.
        limbList.add(new LimbListBean("手部", handList));
        limbList.add(new LimbListBean("足部", footList));

        view.showLimbList(limbList);
    }

    public void release() {

    }
}
