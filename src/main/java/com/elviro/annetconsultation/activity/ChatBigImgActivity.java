/*
 * Shows a full-screen, swipeable pager of images from a list of paths, starting at a given
 * position. After recreation the list and position come from the saved state, otherwise from the
 * intent extras imgUrl and position. A page listener keeps currentPosition current so
 * onSaveInstanceState can store it under nowP beside imgPaths. Each page loads its image with a
 * progress bar, and tapping it closes the screen.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewFinder;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.view.ViewPagerFixed;
import com.elviro.annetconsultationszxyyl.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：大图浏览activity
 */
public class ChatBigImgActivity extends BaseActivity {
	private ImagePagerAdapter adapter;
	private int currentPosition;
	private List<String> imgPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_chat_activity_detail);

		ActivityStack.getInstance().addActivity(this);
		// Saved state takes precedence over the intent, so a recreated screen returns to the page
		// last selected rather than the one first opened.
		if (savedInstanceState!=null){
			imgPaths = savedInstanceState.getStringArrayList("imgPaths");
			currentPosition = savedInstanceState.getInt("nowP");
		}else {
			Bundle bundle =  getIntent().getExtras();
			if(bundle != null){
				imgPaths = bundle.getStringArrayList("imgUrl");
				currentPosition = bundle.getInt("position");
			}

		}
		ViewPagerFixed vp = (ViewPagerFixed) findViewById(R.id.vp);
		 adapter = new ImagePagerAdapter();
		vp.setAdapter(adapter);
		vp.setCurrentItem(currentPosition);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			 }

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds because imgPaths was obtained from getStringArrayList.
		outState.putStringArrayList("imgPaths", (ArrayList<String>) imgPaths);
		outState.putInt("nowP", currentPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imgPaths = savedInstanceState.getStringArrayList("imgPaths");
		currentPosition = savedInstanceState.getInt("nowP");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the activity on release, before the default key handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}

		return super.onKeyUp(keyCode, event);
	}


	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows imgPaths, so the list must be set before the adapter is
			// attached in onCreate.
			return imgPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the match is by identity.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			PhotoView photoView = (PhotoView) ViewFinder.findView(view, R.id.pv_image);
			UiHelper.loadImageWithProgress((ProgressBar) ViewFinder.findView(view, R.id.progress), photoView,imgPaths.get(position));
		 	photoView.setOnClickListener(v -> finish());
			// Inserted at index 0; the returned view is the object that destroyItem later removes.
			container.addView(view, 0);
			return view;
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state in the pager; the activity's own saved state
			// restores the list and position.
			return null;
		}
	}
}
