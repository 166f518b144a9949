/*
 * Screen that only inflates the feedback layout on top of the shared BaseActivity setup.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;

import com.elviro.annetconsultationszxyyl.R;

public class FeedbackActivity extends BaseActivity {
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}
}
