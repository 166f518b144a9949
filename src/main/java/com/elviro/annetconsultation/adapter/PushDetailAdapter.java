/*
 * Binds push message details: the title, the push time, an examine time row whose visibility
 * depends on the push type, and a variable set of key-value rows built at bind time from the
 * item's JSON description. Each JSON key becomes one horizontal row, created by addDetailRow
 * inside a container that is cleared first on every bind.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailAdapter extends LayoutListAdapter<PushBaseBean> {

    /**
     * Kept here so addDetailRow can build views without the holder.
     */
    private Context mContext;

    public PushDetailAdapter(Context context, List<PushBaseBean> items, int layoutId) {
        super(context, items, layoutId);
        mContext = context;
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, PushBaseBean item) {

        String title = item.getTitle();
        String examineTime = item.getExamineTime();
        String pushMsgTime = item.getPushMsgTime();
        UiHelper.setTextViewValue(
                (TextView) viewHolder.findView(R.id.tv_push_detail_title), title);
        UiHelper.setTextViewValue(
                (TextView) viewHolder.findView(R.id.tv_push_detail_time), pushMsgTime);
        String pushType = item.getPushType();
        // Type "0" always shows the examine time row, even when the time is empty. Type "1" shows
        // it only when a time is present. Any other type changes neither the row's visibility nor
        // its text.
        if ("0".equals(pushType)) {
            viewHolder.findView(R.id.ll_push_detail_time).setVisibility(View.VISIBLE);
            UiHelper.setTextViewValue(
                    (TextView) viewHolder.findView(R.id.tv_push_detail_examine_time), examineTime);
        } else if ("1".equals(pushType)) {
            UiHelper.setTextViewValue(
                    (TextView) viewHolder.findView(R.id.tv_push_detail_examine_time), examineTime);
            viewHolder.findView(R.id.ll_push_detail_time).setVisibility(
                    CommonUtil.isEmpty(examineTime) ? View.GONE : View.VISIBLE);
        }

        LinearLayout ll_detail_item_list = (LinearLayout) viewHolder.findView(R.id.ll_detail_item_list);
        // Rows are built anew on every bind, so clearing first stops a recycled row from stacking
        // the previous item's entries.
        ll_detail_item_list.removeAllViews();
        String descJson = item.getDescJson();
        // Rows follow the order of the object's key iterator, and getString turns non-string
        // values such as numbers or nested objects into their text form. Malformed JSON makes the
        // constructor throw; the exception is only logged, and the container stays empty.
        try {
            JSONObject jsonObject = new JSONObject(descJson);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String jsonKey = (String) iterator.next();
                String jsonValue = jsonObject.getString(jsonKey);
                addDetailRow(ll_detail_item_list, jsonKey, jsonValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row from a label (the key followed by the colon string) and a value, both at text
     * size 16 in common_font_black, with margins of 16 pixels above and below.
     */
    private synchronized void addDetailRow(LinearLayout parent, String key, String value) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 16, 0, 16);
        linearLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(mContext);
        textView.setTextSize(16);
        UiHelper.setTextColorRes(textView, R.color.common_font_black);
        UiHelper.setTextViewValue(textView, key + CommonUtil.getStringRes(R.string.colon));
        linearLayout.addView(textView);
        TextView textView1 = new TextView(mContext);
        textView1.setTextSize(16);
        UiHelper.setTextColorRes(textView1, R.color.common_font_black);
        UiHelper.setTextViewValue(textView1, value);
        linearLayout.addView(textView1);
        parent.addView(linearLayout);
    }

    @Override
    public void setItems(List<PushBaseBean> items) {
        super.setItems(items);
    }
}
