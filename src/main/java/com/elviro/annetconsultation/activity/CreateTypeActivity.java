/*
 * Menu of quick actions: create a group chat, add a friend, or scan a QR code, plus a close
 * button. The group chat and add friend actions start their screen and close this menu. Scanning
 * starts CaptureActivity for a result; only a non-null result is handed to the two CommonUtil
 * handlers, after which the menu closes.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

public class CreateTypeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout createGroupChatLayout;
	private LinearLayout addFriendLayout;
	private LinearLayout scanLayout;
	private ImageView closeImage;
	/**
	 * Used both to start the scanner and to match its result in onActivityResult.
	 */
	private static int scanRequestCode = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_type);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (scanRequestCode == requestCode) {
			// A result with no data leaves the menu open.
			if (data == null) {
				Logger.logInfo("data == null");
				return;
			} else {
				// Both handlers receive the same result intent, confirmation first, before the
				// menu closes.
				CommonUtil.openSmartInputConfirm(this, data);
				CommonUtil.handleSmartNoteResult(this, data);
				finish();
			}
		}
	}

	private void initView() {
		closeImage = (ImageView) findViewById(R.id.iv_close);
		createGroupChatLayout = (LinearLayout) findViewById(R.id.ll_create_groupchat);
		addFriendLayout = (LinearLayout) findViewById(R.id.ll_add_friend);
		scanLayout = (LinearLayout) findViewById(R.id.ll_scan);

		// 给每个布局里面的控件设置监听
		closeImage.setOnClickListener(this);
		createGroupChatLayout.setOnClickListener(this);
		addFriendLayout.setOnClickListener(this);
		scanLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// 创建群聊
			case R.id.ll_create_groupchat:
				intent = new Intent(this, SelectGroupMemberActivity.class);
				// The flag tells the member picker to create a group rather than pick contacts for
				// another purpose.
				intent.putExtra("isCreateGroup", true);
				startActivity(intent);
				finish();
				break;
			// 添加好友
			case R.id.ll_add_friend:
				intent = new Intent(this, SearchActivity.class);
				// Marks the search screen as opened from this menu.
				intent.putExtra("fromActivity", "CreateTypeActivity");
				startActivity(intent);
				finish();
				break;
			// 扫描二维码
			case R.id.ll_scan:
				Intent intent1 = new Intent(this, CaptureActivity.class);
				// The menu stays open while scanning, so it can receive the result.
				startActivityForResult(intent1, scanRequestCode);
				break;
			case R.id.iv_close:
				finish();
				break;
			default:
				break;
		}
	}
}
