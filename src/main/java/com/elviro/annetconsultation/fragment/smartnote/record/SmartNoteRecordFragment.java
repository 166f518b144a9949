/*
 * Record tab of a smart note: it inflates tab_smart_note_record without attaching it to the
 * container and keeps a reference to the hosting activity as its context.
 */
package com.elviro.annetconsultation.fragment.smartnote.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.fragment.BaseFragment;
import com.elviro.annetconsultationszxyyl.R;

public class SmartNoteRecordFragment extends BaseFragment {

    private View rootView;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_smart_note_record, container, false);
        initContext();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContext();
    }

    /**
     * Called from both onCreateView and onActivityCreated, so context is set again once the
     * activity has been created.
     */
    private void initContext() {
        context = getActivity();

    }

}
