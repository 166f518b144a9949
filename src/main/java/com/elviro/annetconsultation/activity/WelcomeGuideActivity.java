/*
 * Shows a full-screen, swipeable guide of four images with a matching row of four page indicators,
 * plus three buttons leading to login, registration or the main screen. initView builds one
 * ImageView per guide drawable, hands them to a ViewPagerAdapter, and registers this activity as
 * both the page-change and the click listener. onPageSelected keeps the indicators in step with
 * the current page and reveals the main-screen button only on the last page.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.adapter.ViewPagerAdapter;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

/**
 * 引导页面
 */
public class WelcomeGuideActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {
	private Context context;
	private ViewPager viewPager;
	private Button goAnnetButton;
	private Button registerButton;
	private Button loginButton;
	private int currentPage = 0;
	private ViewPagerAdapter pagerAdapter;
	private int[] guideImages;
	private ArrayList<View> pageViews;
	private ImageView[] indicators = null;  ///引导下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN); // 全屏显示
		setContentView(R.layout.activity_guide);
		context = this;
		initView();
	}

	private void initView() {
		//绑定图片
		guideImages = new int[] { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };
		// Indicators pair one-to-one with guideImages, and onPageSelected indexes this array by
		// page position, so both arrays must keep the same length.
		indicators = new ImageView[] { (ImageView) findViewById(R.id.iv_guide_indicator1),
				(ImageView) findViewById(R.id.iv_guide_indicator2), (ImageView) findViewById(R.id.iv_guide_indicator3),
				(ImageView) findViewById(R.id.iv_guide_indicator4) };


		viewPager = (ViewPager) findViewById(R.id.vp_guide);


		loginButton = (Button) findViewById(R.id.btn_guide_bottom_login);
		registerButton = (Button) findViewById(R.id.btn_guide_bottom_new_user_register);
		goAnnetButton = (Button) findViewById(R.id.btn_guide_go_annet);
		//设置点击监听器
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		goAnnetButton.setOnClickListener(this);

		//创建ImageView数组
		pageViews = new ArrayList<>();
		// Each drawable becomes a page background in array order, so page 0 shows guide1.
		for (int guideImage : guideImages) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(guideImage);
			pageViews.add(imageView);
		}
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// Registering this activity makes onPageSelected run on every page change.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_guide_bottom_login) {
			Logger.logInfo(WelcomeGuideActivity.class, "----WelcomeGuideActivity---->LoginActivity");
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_guide_bottom_new_user_register) {
			Logger.logInfo(WelcomeGuideActivity.class, "----WelcomeGuideActivity---->RegisterActivity");
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_guide_go_annet) {
			Logger.logInfo(WelcomeGuideActivity.class, "----WelcomeGuideActivity---->MainActivity");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		currentPage = arg0;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// With four indicators the button appears only on page 3. INVISIBLE rather than GONE keeps
		// its layout space, so the screen does not shift while swiping.
		if (arg0 == indicators.length - 1) {
			goAnnetButton.setVisibility(View.VISIBLE);
		} else {
			goAnnetButton.setVisibility(View.INVISIBLE);
		}
		// The selected page's indicator gets the focus drawable and every other one the normal
		// drawable; for example, selecting page 1 marks index 1 focused and indexes 0, 2 and 3
		// normal.
		for (int i = 0; i < indicators.length; i++) {
			indicators[arg0].setBackgroundResource(R.drawable.sharp_guide_focus_indicator);
			if (arg0 != i) {
				indicators[i].setBackgroundResource(R.drawable.sharp_guide_normal_indicator);
			}
		}
	}
}
