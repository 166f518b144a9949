/*
 * Configures consultation services for the signed-in user. On creation it requests the user's
 * current online price, and on success it shows the price and turns the master and consult
 * switches on. After that, every change stays on this screen: switch taps flip the consultEnabled
 * and avConsultEnabled flags and their images, and a price row opens the fee dialog only while its
 * own flag is on. initView must run before initData because the response handler writes to the
 * switch and price views that initView looks up.
 */
package com.elviro.annetconsultation.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

public class AccountConsulationOption extends BaseActivity implements View.OnClickListener {

    /**
     * Master switch. Its image follows the load result, while a tap can only clear consultEnabled
     * and always shows the consultation_info_switch prompt.
     */
    private ImageView openSwitch;

    /**
     * 是否开启了图文咨询
     */
    private boolean consultEnabled = false;

    /**
     * 是否开启了音视频会诊
     */
    private boolean avConsultEnabled = false;

    /**
     * Clickable row that opens the consult fee dialog while consultEnabled is on.
     */
    private View consultPriceLayout;

    /**
     * Clickable row that opens the av fee dialog while avConsultEnabled is on.
     */
    private View avConsultPriceLayout;

    private ImageView consultSwitch;
    private ImageView avConsultSwitch;

    private TextView consultPriceText;

    private TextView avConsultPriceText;

    /**
     * Set true once the server price has been written into consultPriceText.
     */
    private boolean priceLoaded = false;

    private View serviceTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_consultation_option);
        initView();
        initData();
    }

    /**
     * Sends request 10403 with the userId as its single parameter. params and values are parallel
     * arrays, so each name pairs with the value at the same index.
     */
    private void initData() {
        String params[] = {"userId"};
        String values[] = {SessionCache.getUserId()};
        new WebServiceTask() {
            @Override
            protected void onPostExecute(Object o) {
                // The result is cast to String, so the task has to deliver a String or null here.
                handleResponse((String) o);
            }

            protected void handleResponse(String result) {
                // An empty or missing reply counts as a network error. All three switches are
                // shown off, but the flags keep whatever values they had.
                if (CommonUtil.isEmpty(result)) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.net_error));
                    AccountConsulationOption.this.openSwitch.setImageResource(R.drawable.annet_setting_off_switch_android);
                    AccountConsulationOption.this.consultSwitch.setImageResource(R.drawable.annet_setting_off_switch_android);
                    AccountConsulationOption.this.avConsultSwitch.setImageResource(R.drawable.annet_setting_off_switch_android);
                } else {
                    RequestNetDataBean requestNetDataBean = JsonBeanParser.parseRequestNetData(result);
                    // A reply that fails to parse or reports no success changes nothing, leaving
                    // the switch images the layout started with.
                    if (requestNetDataBean != null && requestNetDataBean.checkRequestSucces()) {
                        // The price from the data part is formatted through the times_money string
                        // resource; this load never fills the av price text.
                        int onlinePrice = JsonBeanParser.parseOnlinePrice(requestNetDataBean.getData());
                        consultPriceText.setText(String.format(CommonUtil.getStringRes(R.string.times_money), onlinePrice));
                        AccountConsulationOption.this.openSwitch.setImageResource(R.drawable.annet_setting_on_switch_android);
                        AccountConsulationOption.this.consultSwitch.setImageResource(R.drawable.annet_setting_on_switch_android);
                        // Flag and image are set together, so a later tap on the consult switch
                        // turns it off rather than on.
                        AccountConsulationOption.this.consultEnabled = true;
                        AccountConsulationOption.this.priceLoaded = true;
                    }
                }
            }
        }.executeProxy(10403, params, values);
    }

    private void disableOpenSwitch() {
    }

    /**
     * Sets up the shared header from BaseActivity first, then routes every clickable view to
     * onClick, which tells them apart by view id.
     */
    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.consultation_service_config));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        serviceTipView = findViewById(R.id.sv_consultation_service_prompt);
        serviceTipView.setVisibility(View.GONE);

        openSwitch = (ImageView) findViewById(R.id.iv_consultation_open_switch);
        openSwitch.setOnClickListener(this);

        consultSwitch = (ImageView) findViewById(R.id.iv_consultation_consult_switch);
        consultSwitch.setOnClickListener(this);
        avConsultSwitch = (ImageView) findViewById(R.id.iv_consultation_av_consult_switch);
        avConsultSwitch.setOnClickListener(this);

        consultPriceLayout = findViewById(R.id.rl_account_consultation_consult_price);
        avConsultPriceLayout = findViewById(R.id.rl_account_consultation_av_consult_price);

        consultPriceLayout.setOnClickListener(this);
        avConsultPriceLayout.setOnClickListener(this);

        consultPriceText = (TextView) findViewById(R.id.tv_consultation_consult_price);
        avConsultPriceText = (TextView) findViewById(R.id.tv_consultation_av_consult_price);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            // ---------- 总开关修改 ------------
            case R.id.iv_consultation_open_switch:
                if (consultEnabled) {
                    consultEnabled = false;
                    disableOpenSwitch();
                }
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_info_switch));
                break;
            // --------------- 服务价格、开关设置  start ---------------------
            case R.id.iv_consultation_consult_switch:
                if (consultEnabled) {
                    consultEnabled = false;
                    consultSwitch.setImageResource(R.drawable.annet_setting_off_switch_android);
                } else {
                    consultEnabled = true;
                    consultSwitch.setImageResource(R.drawable.annet_setting_on_switch_android);
                }
                break;
            case R.id.iv_consultation_av_consult_switch:
                if (avConsultEnabled) {
                    avConsultEnabled = false;
                    avConsultSwitch.setImageResource(R.drawable.annet_setting_off_switch_android);
                } else {
                    avConsultEnabled = true;
                    avConsultSwitch.setImageResource(R.drawable.annet_setting_on_switch_android);
                }
                break;
            // A price row opens the dialog only while its service flag is on; otherwise it shows
            // the please_open_consultation prompt.
            case R.id.rl_account_consultation_consult_price:
                if (consultEnabled) {
                    showPriceDialog(CommonUtil.getStringRes(R.string.ask_consultation));
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.please_open_consultation));
                }
                break;
            case R.id.rl_account_consultation_av_consult_price:
                if (avConsultEnabled) {
                    showPriceDialog(CommonUtil.getStringRes(R.string.order_av_consultation));
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.please_open_consultation));
                }
                break;
                //--------------- 服务价格、开关设置 end ---------------
            default :
                break;
        }
    }

    /**
     * priceType is the service title shown to the user. The confirm handler compares it with the
     * same two string resources to pick which price text to update. A title matching neither
     * updates no text but still shows the toast. Example: entering 30 under the ask_consultation
     * title sets consultPriceText to times_money formatted with "30", then toasts
     * set_service_fee_as followed by 30.
     */
    private void showPriceDialog(final String priceType) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_edittext_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String feeTxt = builder.getInputText();
                // dismiss is called only for non-empty input, and empty input shows
                // service_fee_not_empty instead. The text is used as typed, with no check that it
                // is a number.
                if (!CommonUtil.isEmpty(feeTxt)) {
                    dialogInterface.dismiss();
                    if (CommonUtil.getStringRes(R.string.ask_consultation).equals(priceType)) {
                        consultPriceText.setTextColor(getResources().getColor(R.color.consulation_price));
                        UiHelper.setTextViewValue(consultPriceText, String.format(CommonUtil.getStringRes(R.string.times_money), feeTxt));
                    } else if (CommonUtil.getStringRes(R.string.order_av_consultation).equals(priceType)) {
                        avConsultPriceText.setTextColor(getResources().getColor(R.color.consulation_price));
                        UiHelper.setTextViewValue(avConsultPriceText, String.format(CommonUtil.getStringRes(R.string.times_money), feeTxt));
                    }
                    ToastUtil.show(CommonUtil.getStringRes(R.string.set_service_fee_as) + feeTxt);
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.service_fee_not_empty));
                }
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.service_fee));
        builder.createEditDialog().show();
    }
}
