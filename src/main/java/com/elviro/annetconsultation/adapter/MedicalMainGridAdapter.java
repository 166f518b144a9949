/*
 * Builds the grid of main-page feature tiles from a LinkedHashMap of beans, taking the map's
 * values in insertion order as the item list. The constructor fills the inherited fields directly
 * rather than going through a list-adapter constructor. updateFromMap rebuilds the list the same
 * way and hands it to setItems. Each bound tile is sized to a third of the screen width.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：主页面功能项的网格适配器
 *
 */

public class MedicalMainGridAdapter extends BaseListAdapter<MedicalMainBean>{

    public MedicalMainGridAdapter(Context context, LinkedHashMap<String, MedicalMainBean> map,
                                  int layoutId) {
        super();
        List<MedicalMainBean> list = new ArrayList<>();
        // The map must not be null; the beans keep the map's order, and the keys are dropped.
        Iterator<Map.Entry<String, MedicalMainBean>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MedicalMainBean> item = iterator.next();
            list.add(item.getValue());
        }
        this.context = context;
        this.items = list;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, MedicalMainBean item) {
        ImageView iconView = (ImageView)holder.findView(R.id.iv_medical_icon);
        TextView nameTv = (TextView)holder.findView(R.id.tv_medical_name);
        iconView.setImageResource(item.getImageResId());
        iconView.setImageAlpha(item.getImageAlpha());
        UiHelper.setTextViewValue(nameTv, item.getName());
        UiHelper.setTextColorRes(nameTv, item.getTextColor());
        View itemView = holder.getItemView();
        // On a screen 1080 pixels wide this gives tiles of 360 by 324 pixels, since height is nine
        // tenths of width in integer arithmetic.
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;
        int height = width * 9 / 10;
        itemView.setLayoutParams(new AbsListView.LayoutParams(width, height));
    }

    /**
     * Same flattening as the constructor, so a null map throws here too.
     */
    public void updateFromMap(LinkedHashMap<String, MedicalMainBean> map) {
        List<MedicalMainBean> list = new ArrayList<>();
        Iterator<Map.Entry<String, MedicalMainBean>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MedicalMainBean> item = iterator.next();
            list.add(item.getValue());
        }
        setItems(list);
    }

}
