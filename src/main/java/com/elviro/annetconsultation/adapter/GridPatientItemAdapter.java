/*
 * Binds each patient into a compact grid card: the background and sex icon are chosen by gender,
 * followed by name, bed, age and admission number, each trimmed. A tap on a card reports its
 * adapter position to the OnItemActionListener given at construction.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class GridPatientItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PatientBean> patients;
    private OnItemActionListener listener;

    public GridPatientItemAdapter(List<PatientBean> patients, OnItemActionListener listener) {
        this.patients = patients;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_wrapper_grid, parent, false);
        return new GridPatientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridPatientViewHolder viewHolder = (GridPatientViewHolder) holder;
        // Reset on each bind, so a recycled holder reports to this adapter's listener.
        viewHolder.setListener(listener);

        PatientBean patient = patients.get(position);
        // Every field is trimmed, so each of these getters must return non-null.
        String patientName = patient.getPatientName().trim();
        String patientBedId = patient.getBedNo().trim();
        String patientSex = patient.getGender().trim();
        String patientAge = patient.getAge().trim();
        String patientInHospitalId = patient.getPatientNo().trim();

        // Gender "1" picks the male card background and icon, and any other value picks the female
        // pair, so one code drives both.
        int cardBg = "1".equals(patientSex) ? R.drawable.shape_card_male_blue_solid_white_stroke
                : R.drawable.shape_card_female_blue_solid_white_stroke;
        viewHolder.cardLayout.setBackgroundResource(cardBg);
        UiHelper.setTextViewValue(viewHolder.nameView, patientName);
        UiHelper.setBedNameText(viewHolder.bedView, patientBedId);
        int sexId = "1".equals(patientSex) ? R.drawable.annet_list_male : R.drawable.annet_list_female;
        viewHolder.sexView.setImageResource(sexId);
        UiHelper.setTextViewValue(viewHolder.ageView, patientAge);
        // Unlike in the card list, the admission number is shown bare, with no label prefix.
        UiHelper.setTextViewValue(viewHolder.snoView, patientInHospitalId);
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    private class GridPatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView bedView;

        ImageView sexView;
        TextView ageView;
        TextView snoView;
        LinearLayout cardLayout;

        private OnItemActionListener listener;

        GridPatientViewHolder(View view) {
            super(view);
            // The whole card is the click target.
            view.setOnClickListener(this);
            nameView = view.findViewById(R.id.tv_card_patient_name);
            bedView = view.findViewById(R.id.tv_card_bed_num);

            sexView = view.findViewById(R.id.iv_card_patient_sex);
            ageView = view.findViewById(R.id.tv_card_patient_age);
            snoView = view.findViewById(R.id.tv_card_patient_sno);
            cardLayout = view.findViewById(R.id.ll_card_main);
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Reports getAdapterPosition, which can be NO_POSITION while the card is being
            // removed.
            if (listener != null) {
                listener.onItemAction(getAdapterPosition());
            }
        }
    }
}
