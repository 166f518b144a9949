/*
 * Binds a hospital account card, where an item whose orgCode is the literal "addType" becomes an
 * add-hospital card instead of an account. One boolean from that check drives the background,
 * which views are shown and the title text. The name, title and department texts are still filled
 * for every item, the add card included, and the logo falls back to a default drawable.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class HospitalAdapter2 extends LayoutListAdapter<NewHospitalBean> {

    public HospitalAdapter2(Context context, List<NewHospitalBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, NewHospitalBean item) {
        RelativeLayout flAccount = (RelativeLayout) holder.findView(R.id.rl_account_hospital_manage);

        LinearLayout llAccountInfo = (LinearLayout) holder.findView(R.id.ll_account_hospital_info);
        ImageView ivAccountLogo = (ImageView) holder.findView(R.id.iv_account_hospital_logo);
        ImageView ivStar = (ImageView) holder.findView(R.id.iv_account_hospital_star);
        TextView tvHospitalName = (TextView) holder.findView(R.id.tv_account_hospital_name);
        TextView tvHospitalOffice = (TextView) holder.findView(R.id.tv_account_hospital_profession);
        TextView tvHospitalDept = (TextView) holder.findView(R.id.tv_account_hospital_dept);
        TextView tvAdd = (TextView) holder.findView(R.id.tv_account_add_hospital);


        // The literal is on the left, so the comparison is null-safe, and it is case-sensitive.
        boolean isAddType = "addType".equals(item.getOrgCode());
        //如果是添加医院动态添加背景
        flAccount.setBackgroundResource(isAddType ? R.drawable.shape_account_hospital_bottom_add : R.drawable.shape_account_hospital_bottom);
        llAccountInfo.setVisibility(isAddType ? View.GONE : View.VISIBLE);
        ivStar.setVisibility(isAddType ? View.GONE : View.VISIBLE);
        tvAdd.setVisibility(isAddType ? View.VISIBLE : View.GONE);
        // The add prompt is set on every row but is visible only on the add card.
        UiHelper.setTextViewValue(tvAdd, CommonUtil.getStringRes(R.string.click_add));
        //显示当前的医院名称、职称和科室
        UiHelper.setTextViewValue(tvHospitalName, isAddType ? CommonUtil.getStringRes(R.string.add_account_hospital) : item.getOrgName());
        // getUserDataAccount() is dereferenced for each item, the add card too, so every bean
        // passed in needs a non-null account.
        String office = "职称：" + item.getUserDataAccount().getOffice();
        String dept = "科室：" + item.getUserDataAccount().getDeptName();
        UiHelper.setTextViewValue(tvHospitalOffice, office);
        UiHelper.setTextViewValue(tvHospitalDept, dept);

        String url = item.getLogoUrl();
        // Without a logo URL the default drawable is set directly; with one, the image is loaded
        // using that drawable as the placeholder.
        if (!CommonUtil.isEmpty(url)) {
            UiHelper.loadImageWithPlaceholder(url, ivAccountLogo, R.drawable.ic_hospital_defalut);
        } else {
            ivAccountLogo.setImageResource(R.drawable.ic_hospital_defalut);
        }
    }
}
