/*
 * Shows each hospital's trimmed name and loads its logo URL into the row's image with a default
 * hospital icon as placeholder.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class NewHospitalAdapter extends LayoutListAdapter<NewHospitalBean> {
    public NewHospitalAdapter(Context context, List<NewHospitalBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, NewHospitalBean newHospitalBean) {
        // trim() is called directly on the name, so the bean must return a non-null name.
        viewHolder.setText(R.id.tv_org_hospital_name, newHospitalBean.getOrgName().trim());
        ImageView iv_org_url = (ImageView) viewHolder.findView(R.id.iv_org_url);
        UiHelper.loadImageWithPlaceholder(newHospitalBean.getLogoUrl(), iv_org_url, R.drawable.ic_hospital_defalut);
    }
}
