/*
 * Binds a hospital row: a logo from its URL, the organisation name, and a right-hand icon. The
 * icon is one of two drawables, chosen by the bean's selected flag. The default hospital drawable
 * appears both when there is no logo URL and as the placeholder while a URL loads.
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

public class HospitalAdapter extends LayoutListAdapter<NewHospitalBean> {

    public HospitalAdapter(Context context, List<NewHospitalBean> data, int itemResId) {
        super(context, data, itemResId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, NewHospitalBean dataBean) {
        ImageView logoUrlView = (ImageView) holder.findView(R.id.iv_hospital_face_url);
        TextView nameView = (TextView) holder.findView(R.id.tv_hospital_name);
        ImageView rightView = (ImageView) holder.findView(R.id.iv_right_tip);

        String logoUrl = dataBean.getLogoUrl();
        String name = dataBean.getOrgName();
        // A boxed Boolean; the ternary below unboxes it, so getIsSelected must return a non-null
        // value.
        Boolean isElection = dataBean.getIsSelected();

        // An empty URL sets the default drawable directly instead of starting a load.
        if (!CommonUtil.isEmpty(logoUrl)) {
            UiHelper.loadImageWithPlaceholder(logoUrl, logoUrlView, R.drawable.ic_hospital_defalut);
        } else {
            logoUrlView.setImageResource(R.drawable.ic_hospital_defalut);
        }
        UiHelper.setTextViewValue(nameView, name);
        rightView.setImageResource(isElection ? R.drawable.annet_chenk_max_blue: R.drawable.annet_general_right_small_grey);
    }
}
