/*
 * Shows a full-width popup that lists a fixed set of eleven record type labels through
 * RecordImageTypeNameAdapter. A tap on a row goes to the caller's item listener, which can turn
 * the position into a label through getItems. Like the other popups, it has a dimmed background
 * and closes when a touch is released above ll_pop_layout.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.adapter.RecordImageTypeNameAdapter;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class RecordAddPopup extends PopupWindow {
    private View contentView;
    private Activity activity;
    private ListView listView;
    /**
     * The same list instance is handed to the adapter, so the order of additions in initItems sets
     * each row's position.
     */
    private List<String> items = new ArrayList<>();
    private RecordImageTypeNameAdapter adapter;

    /**
     * Returns the live list rather than a copy, so a clicked position from the item listener
     * indexes straight into it.
     */
    public List<String> getItems() {
        return items;
    }

    public RecordAddPopup(Activity context, AdapterView.OnItemClickListener listener) {
        super(context);

        activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_record_add_to_other_image, null);
        listView = (ListView) contentView.findViewById(R.id.lv_record_image_list);
        listView.setOnItemClickListener(listener);
        // Must run after listView is assigned, because initItems sets the adapter on it.
        initItems();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // Semi-transparent black background
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // Dismiss when a touch is released above the popup content
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Releasing above the top of the list block, for example y=200 with a top of 600,
                // dismisses the popup. The listener returns true so the ACTION_UP reaches it.
                int height = contentView.findViewById(R.id.ll_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void initItems() {
        // Clearing first means a repeated call rebuilds the same eleven entries, at positions 0 to
        // 10, instead of appending duplicates.
        items.clear();
        items.add("\u95e8/\u6025\u8bca\u75c5\u5386");
        items.add("\u5165\u9662\u75c5\u7a0b\u8bb0\u5f55");
        items.add("\u51fa\u9662\u5c0f\u7ed3");
        items.add("\u624b\u672f\u8bb0\u5f55");
        items.add("\u4f1a\u8bca\u8bb0\u5f55");
        items.add("\u5f71\u50cf\u68c0\u67e5/\u62a5\u544a");
        items.add("\u5316\u9a8c/\u68c0\u9a8c");
        items.add("\u5904\u65b9/\u533b\u5631");
        items.add("\u77e5\u60c5\u540c\u610f\u4e66");
        items.add("\u8d39\u7528\u6e05\u5355");
        items.add("\u5176\u4ed6");

        // The adapter is created and attached only once; later calls just refresh it.
        if (adapter == null) {
            adapter = new RecordImageTypeNameAdapter(activity, items, R.layout.item_record_image_type);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
