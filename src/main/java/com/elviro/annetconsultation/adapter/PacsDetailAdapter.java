/*
 * Binds PACS exam rows showing modality, body part and time, and colours the row's separator line
 * blue when the bean's selected value is 1 and the base head colour otherwise. selectedView is
 * overwritten with each bound row's view, so it refers to the most recently bound row.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * @ClassName: PacsDetailAdapter
 * @Description: (PACS查询适配器)
 */

public class PacsDetailAdapter extends LayoutListAdapter<PACSDetailedBean> {
    private Context mContext;
    private int selectedPosition = 0;
    private boolean selectedFlag = false;
    private View selectedView = null;

    public PacsDetailAdapter(Context context, List<PACSDetailedBean> items, int layoutId) {
        super(context, items, layoutId);
        mContext = context;
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, PACSDetailedBean pacsDetailedBean) {
        viewHolder.setText(R.id.tv_pacs_examination_type, pacsDetailedBean.getFEXAM_MODALITY());
        viewHolder.setText(R.id.tv_pacs_examination_name, pacsDetailedBean.getFEXAM_PART());
        viewHolder.setText(R.id.tv_pacs_examination_time, pacsDetailedBean.getFEXAM_TIME());
        View tv_pacs_examination_line = viewHolder.findView(R.id.tv_pacs_examination_line);

        // Selection lives in the bean, so changing it requires updating the bean and rebinding the
        // row.
        if (1 == pacsDetailedBean.getSelected()) {
            tv_pacs_examination_line.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
        } else {
            tv_pacs_examination_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_base_head));
        }
        selectedView = viewHolder.getItemView();
    }

    @Override
    public void setItems(List<PACSDetailedBean> items) {
        super.setItems(items);
    }

}
