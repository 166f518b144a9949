/*
 * Binds expert rows showing an avatar, name, title, hospital, department and specialty. Tapping a
 * row either changes the selection or opens the detail screen, depending on the constructor flags.
 * In selectable mode, choices live in selectedMap, keyed by user id. Single mode keeps at most one
 * entry and redraws the whole list; multi mode toggles only the tapped row's icon. Each change
 * reports the map size to SelectCountListener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 专家 多选与单选 适配器
 */
public class ExpertAdapter extends LayoutListAdapter<ExpertBean> {

    /**
     * These view fields are overwritten on every bind, so they only hold the views of the most
     * recently bound row.
     */
    private TextView nameView;
    private TextView positionView;
    private TextView hospitalView;
    private TextView departmentView;
    private TextView goodAtView;
    private ImageView selectIconView;
    private ImageView faceView;
    private SelectCountListener selectCountListener;
    /**
     * 是否单选
     */
    private boolean singleSelect = false;
    /**
     * 是否可选
     * true--可选择专家
     * false--点击跳转到专家个人信息界面
     */
    private boolean multiSelect;
    /**
     * Created only when the adapter is selectable, and otherwise null until setSelectedMap is
     * called.
     */
    private LinkedHashMap<String, Object> selectedMap;

    public ExpertAdapter(Context context, List<ExpertBean> items, int itemLayout, boolean canSelect, boolean singleSelect) {
        super(context, items, itemLayout);
        this.multiSelect = canSelect;
        this.singleSelect = singleSelect;
        if (canSelect) {
            selectedMap = new LinkedHashMap<>();
        }
    }


    @Override
    public void bindViewHolder(CommonViewHolder holder, ExpertBean bean) {
        faceView = (ImageView) holder.findView(R.id.iv_doctor_face);
        selectIconView = (ImageView) holder.findView(R.id.iv_is_select);
        nameView = (TextView) holder.findView(R.id.tv_doctor_union_name);
        positionView = (TextView) holder.findView(R.id.tv_doctor_union_positional);
        hospitalView = (TextView) holder.findView(R.id.tv_doctor_union_hospital);
        departmentView = (TextView) holder.findView(R.id.tv_doctor_union_department);
        goodAtView = (TextView) holder.findView(R.id.tv_doctor_union_good_at);

        String face = bean.getHeadImageUrl();
        String identify = bean.getUserId();
        bean.getExpertId();
        String name = bean.getName();
        String position = bean.getProfessional();
        String hospital = bean.getHospitalName();
        String department = bean.getDepartment();
        String goodAt = bean.getGoodAt();

        UiHelper.loadImageWithPlaceholder(face, faceView, R.drawable.annet_chat_male);

        UiHelper.setTextViewValue(nameView, name);
        UiHelper.setTextViewValue(positionView, position);
        UiHelper.setTextViewValue(hospitalView, hospital);
        UiHelper.setTextViewValue(departmentView, department);
        UiHelper.setTextViewValue(goodAtView, goodAt);
        final ImageView selectIcon = (ImageView) holder.findView(R.id.iv_is_select);
        // The check icon shows only in selectable mode and only for experts with a user id; those
        // without one cannot be selected.
        selectIcon.setVisibility(multiSelect && !CommonUtil.isEmpty(identify) ? View.VISIBLE : View.GONE);
        // The icon state comes from selectedMap membership, so recycled rows show the right state
        // even though multi mode changes icons directly.
        updateSelectIcon(holder, bean);
        LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_doctor_union_item);
        // A layout without this view gets no click handling at all.
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (multiSelect) {
                        if (CommonUtil.isEmpty(identify)) {
                            // A tap on an expert without a user id only shows a toast; nothing is
                            // selected.
                            ToastUtil.show(CommonUtil.getStringRes(R.string.account_no_activate));
                        } else {
                            if (singleSelect) {
                                // Single mode leaves at most one entry: tapping the selected
                                // expert empties the map, and tapping another replaces it. A full
                                // redraw follows because another row's icon may change.
                                if (selectedMap.containsKey(identify)) {
                                    selectedMap.clear();
                                } else {
                                    selectedMap.clear();
                                    bean.setSelect(true);
                                    selectedMap.put(identify, bean);
                                }
                                // Qualified with super because this code runs inside the anonymous
                                // listener.
                                ExpertAdapter.super.notifyDataSetChanged();
                                notifySelectCount();

                            } else {
                                // Multi mode toggles only this expert and updates only this icon.
                                // For example, tapping A then B gives {A, B} and a count of 2;
                                // tapping A again leaves {B} and a count of 1.
                                if (selectedMap.containsKey(identify)) {
                                    selectedMap.remove(identify);
                                    bean.setSelect(false);
                                    selectIcon.setImageResource(R.drawable.annet_check_circle_grey);
                                } else {
                                    selectedMap.put(identify, bean);
                                    bean.setSelect(true);
                                    selectIcon.setImageResource(R.drawable.annet_general_check_blue);
                                }
                                notifySelectCount();
                            }
                        }
                    } else {
                        // 跳转到专家个人信息界面
                        Intent intent = new Intent(context,
                                UserDetailActivity.class);
                        intent.putExtra("user", bean);
                        intent.putExtra("userBeanType", "ExpertBean");
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 通知改变的选中人数
     */
    private void notifySelectCount() {
        // Nothing is sent until a listener has been set.
        if (selectCountListener != null) {
            selectCountListener.onCountChanged(selectedMap.size());
        }
    }

    /**
     * 根据选中状态 改变图标
     *
     * @param holder item 持有者
     * @param bean   专家实体类
     */
    private void updateSelectIcon(CommonViewHolder holder, ExpertBean bean) {
        ImageView selectIcon = (ImageView) holder.findView(R.id.iv_is_select);
        // A null map, as in non-selectable mode, shows the grey icon.
        selectIcon.setImageResource(selectedMap != null && selectedMap.containsKey(bean.getUserId()) ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
    }

    @Override
    public void setItems(List<ExpertBean> items) {
        super.setItems(items);
    }

    /**
     * 获取选中的专家 map
     *
     * @return 选中的专家 map
     */
    public LinkedHashMap<String, Object> getSelectedMap() {
        // Returns the live map rather than a copy, so later taps keep changing what the caller
        // holds.
        return selectedMap;
    }

    /**
     * 设置 选中的专家 map
     *
     * @param selectedMap 选中的专家 map
     */
    public void setSelectedMap(LinkedHashMap<String, Object> selectedMap) {
        // Rows pick up the replaced map only when they are bound again.
        this.selectedMap = selectedMap;
    }

    /**
     * 设置 选中条数的变化监听
     *
     * @param selectCountListener 选中条数的变化监听
     */
    public void setSelectCountListener(SelectCountListener selectCountListener) {
        this.selectCountListener = selectCountListener;
    }

    public interface SelectCountListener {
        void onCountChanged(int count);
    }
}
