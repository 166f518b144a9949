/*
 * Shows each medical file's title with surrounding whitespace trimmed, one per row; a null title
 * throws NullPointerException at trim.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class MedicalFileAdapter extends LayoutListAdapter<MedicalFileBean> {

    public MedicalFileAdapter(Context context, List<MedicalFileBean> medicalFiles, int layoutResId) {
        super(context, medicalFiles, layoutResId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, MedicalFileBean item) {
        viewHolder.setText(R.id.tv_anesthesia_file, item.getFileTitle().trim());
    }
}
