/*
 * Shows a gesture lock grid with a fixed answer and reports its callbacks by toast.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.gesturepassword.GestureLockViewGroup;
import com.elviro.annetconsultationszxyyl.R;

public class GestureLockActivity extends BaseActivity {

	private GestureLockViewGroup gestureLockView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_view);
		gestureLockView = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
		// The expected pattern is the fixed node sequence 1 to 5.
		gestureLockView.setAnswer(new int[] { 1, 2, 3, 4, 5 });
		gestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockListener() {

			@Override
			public void onGestureEvent( boolean finished ) {
				// Shows the flag as the text true or false.
				ToastUtil.showToast(finished + "");
			}

			@Override
			public void onMatchedNumChanged( int matchedNum ) {
				
			}

			@Override
			public void onUnmatchedExceedBoundary() {
				// After the error toast, setUnMatchExceedBoundary(5) is called on the view.
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.error_num_over_5));
				gestureLockView.setUnMatchExceedBoundary(5);
				
			}
		});
	}
}
