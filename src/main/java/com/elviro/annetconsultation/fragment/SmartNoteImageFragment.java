/*
 * Inflates the smart-note image layout and keeps the hosting activity as its context.
 */
package com.elviro.annetconsultation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 智能笔记图片fragment
 */

public class SmartNoteImageFragment extends BaseFragment {

	private View rootView;
	private Context context;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_smart_note_image, container, false);
        bindActivity();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        bindActivity();
	}

    /**
     * Called from both onCreateView and onActivityCreated, so context is set again once the
     * activity has finished creating; getActivity returns null while the fragment is detached.
     */
    private void bindActivity() {
        this.context = this.getActivity();
    }

}
