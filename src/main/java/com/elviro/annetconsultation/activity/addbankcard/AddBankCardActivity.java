/*
 * Form for adding a bank card. When the add button is tapped, the holder name, bank name and card
 * number are read from three fields and passed to AddBankCardPresenter, which validates them and
 * posts the request. The presenter reports back through onAddSuccess, which shows a toast and
 * closes the screen, or onAddFailed, which shows the server's message. The back icon in the title
 * bar also closes the screen.
 */
package com.elviro.annetconsultation.activity.addbankcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

public class AddBankCardActivity extends MVPBaseActivity<AddBankCardContract.AddBankCardView, AddBankCardPresenter> implements View.OnClickListener, AddBankCardContract.AddBankCardView {


	private EditText	userNameEdit;
	private EditText	orgNameEdit;
	private EditText	cardNumberEdit;
	private Button	addButton;
	
	/**
	 * Hold the values read in onClick; they are overwritten on every tap of the add button.
	 */
	private String cardOwnerName;
	private String cardOrgName;
	private String cardNumber;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_marster_card);
		initViews();
	}

	/**
	 * 初始化界面
	 */
	protected void initViews() {
		
		super.initViews();
		// 标题栏
		headBar.setBackgroundResource(R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		UiHelper.setTextViewValue(titleText, "添加银行卡");
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		
		backIcon.setOnClickListener(this);
		
		userNameEdit = (EditText)findViewById(R.id.et_marster_card_user_name);
		orgNameEdit = (EditText)findViewById(R.id.et_marster_card_org_name);
		cardNumberEdit = (EditText)findViewById(R.id.et_marster_card_id);
		
		addButton = (Button)findViewById(R.id.btn_add_card);
		addButton.setOnClickListener(this);
	}

	/**
	 * 页面点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_add_card:
				cardNumber = cardNumberEdit.getText().toString();
				cardOrgName = orgNameEdit.getText().toString();
				cardOwnerName = userNameEdit.getText().toString();
				// No checks happen here. Empty or wrongly sized input is caught by the presenter,
				// which shows its own toast and sends nothing.
				presenter.addBankCard(cardNumber, cardOrgName, cardOwnerName);
				break;
			case R.id.iv_basehead_back:
				finish();
				break;
			default:break;
		}
	}



	/**
	 * 添加成功接口
	 */
	@Override
	public void onAddSuccess() {
		ToastUtil.show("银行卡添加成功");
		finish();
	}

	/**
	 * 添加失败接口
	 */
	@Override
	public void onAddFailed(String message) {
		ToastUtil.show(message);
	}
}
