/*
 * Shows a photo template's submodules by name. The constructor's adapter_limbs_region argument is
 * the row layout resource passed to the base adapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SubmoduleAdapter extends LayoutListAdapter<PhotoTemplateBean.Submodule> {
    public SubmoduleAdapter(Context context, ArrayList<PhotoTemplateBean.Submodule> modules, int adapter_limbs_region) {
        super(context, modules, adapter_limbs_region);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, PhotoTemplateBean.Submodule dataBean) {
        String name = dataBean.getName();
        TextView limbsRegionView = (TextView) holder.findView(R.id.tv_item_limbs_region);
        // Writes the submodule name into the row's only text view.
        UiHelper.setTextViewValue(limbsRegionView, name);

    }

    @Override
    public void setItems(List<PhotoTemplateBean.Submodule> itemDatas) {
        super.setItems(itemDatas);
    }
}
