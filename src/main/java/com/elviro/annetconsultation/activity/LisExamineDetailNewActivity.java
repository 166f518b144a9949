/*
 * Hosts a LisExamineDetailFragment in the fl_lis_examine frame and passes it all of the launching
 * intent's extras as arguments. The fragment is added only on a fresh start, not when the activity
 * is recreated.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.elviro.annetconsultation.fragment.LisExamineDetailFragment;
import com.elviro.annetconsultationszxyyl.R;

public class LisExamineDetailNewActivity extends BaseActivity {

	private FrameLayout container;
	private boolean flag = false;
	// 默认用1.0版本
	private double version = 1.0;
	private int currentIndex = 0;
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_lis_examine);
		initView();
		// After recreation, the FragmentManager restores the fragment it already had, so adding
		// another here would stack a duplicate.
		if (savedInstanceState == null) {
			showFragment();
		}
	}

	private void initView() {
		container = (FrameLayout) findViewById(R.id.fl_lis_examine);
	}

	private void showFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		LisExamineDetailFragment fragment = new LisExamineDetailFragment();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			ft.add(R.id.fl_lis_examine, fragment);
			// The arguments are the intent's extras, which may be null. They are set before
			// commit, while the fragment is not yet attached.
			fragment.setArguments(extras);
			ft.commit();
		}
	}
}
