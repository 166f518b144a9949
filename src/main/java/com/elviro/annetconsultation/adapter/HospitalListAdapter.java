/*
 * Fills each hospital row with a logo, the hospital name and a selected or unselected indicator
 * from NewHospitalBean items, using the layout passed to LayoutListAdapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class HospitalListAdapter extends LayoutListAdapter<NewHospitalBean> {
    
    public HospitalListAdapter(Context context, List<NewHospitalBean> items, int layoutId) {
        super(context, items, layoutId);
    }
    
    @Override public void bindViewHolder(CommonViewHolder holder, NewHospitalBean item) {
        ImageView ivHospitalLogo = holder.findView(R.id.iv_hospital_face_url);
        TextView tvHospitalName = holder.findView(R.id.tv_hospital_name);
        ImageView ivSelected = holder.findView(R.id.iv_right_tip);
        String logoUrl = item.getLogoUrl(); //获取医院logo
        String orgName = item.getOrgName(); //获取医院Name
        // Unboxed by the ternary below, so a null selection state throws a NullPointerException.
        Boolean isSelected = item.getIsSelected(); //获取医院选择状态
        // Both branches end with the default hospital drawable when there is no logo: directly
        // here, or as the placeholder while the URL loads.
        if (!CommonUtil.isEmpty(logoUrl)) {
            UiHelper.loadImageWithPlaceholder(logoUrl, ivHospitalLogo, R.drawable.ic_hospital_defalut);
        } else {
            ivHospitalLogo.setImageResource(R.drawable.ic_hospital_defalut);
        }
        UiHelper.setTextViewValue(tvHospitalName,orgName);
        ivSelected.setImageResource(isSelected ? R.drawable.annet_chenk_max_blue : R.drawable.annet_general_right_small_grey);
    }
}
