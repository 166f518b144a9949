/*
 * Binds plain strings as record image type names, one per row.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public  class RecordImageTypeNameAdapter extends LayoutListAdapter<String> {


    public RecordImageTypeNameAdapter(Context context, List<String> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, String item) {
        // The row layout must hold this id as a TextView.
        TextView tv = (TextView) viewHolder.findView(R.id.tv_record_image_type);
        UiHelper.setTextViewValue(tv, item);
    }
}
