/*
 * Shows the case analysis layout, inflated once and cached in rootView so every later onCreateView
 * returns the same view; initViews binds no widgets.
 */
package com.elviro.annetconsultation.fragment.foundcaseanalysis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultationszxyyl.R;

public class FoundCaseAnalysisFragment extends Fragment {

    private View rootView;

    public FoundCaseAnalysisFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, without inflating or calling initViews again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_case_analysis, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View root) {
    }
}
