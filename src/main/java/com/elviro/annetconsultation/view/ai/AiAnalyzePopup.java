/*
 * Centered, screen-dimming popup with two tabs over one list of AI flag rows: the first tab lists
 * series and DICOM numbers from an AIDicom mark list, the second lists slice indexes parsed from
 * an ImageParseBean. setDicom and setImageBean rebuild their own cached list and refresh the
 * screen only when their tab is selected, so they can be called before or after show. Switching
 * tabs copies the matching cache into displayedItems, the single list the adapter reads. The
 * view-flags button dismisses the popup and reports the selected tab and its source object to the
 * Listener.
 */
package com.elviro.annetconsultation.view.ai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.image.ImageNodeUtil;
import com.elviro.annetconsultation.bean.image.ImageParseBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AiAnalyzePopup extends PopupWindow {


    /**
     * Optional; with no listener set, confirm only dismisses.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Activity activity;
    private View contentView;
    private Listener listener;

    private TextView tabOne, tabTwo, contentText;
    private Button viewFlagsButton;
    private RecyclerView recyclerView;

    // 展示list
    private ArrayList<AiFlagItem> displayedItems = new ArrayList<>();
    // 默认选择tabOne
    private boolean dicomSelected = true;

    private AiAnalyzeAdapter adapter;
    /**
     * These two caches may be replaced by new lists from dedupeAndSort, which is safe because the
     * adapter never holds them.
     */
    private ArrayList<AiFlagItem> dicomItems = new ArrayList<>();
    private ArrayList<AiFlagItem> imageItems = new ArrayList<>();

    private AIDicom dicom;
    private ImageParseBean imageBean;

    public AiAnalyzePopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_ai_analyze, null);
        bindViews(contentView);
        setContentView(contentView);
        initWindow();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width leaves 16dp on each side of the screen; for a 1080px-wide display at density 3
        // this gives 1080 - 96 = 984px.
        setWidth(metrics.widthPixels - DialogUtil.dpToPx(32.0F));
        setHeight(DialogUtil.dpToPx(400.0F));

        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(false);
        // While outside touches are disabled, each event is forwarded to the content view, and it
        // counts as consumed while the popup is focusable and not outside-touchable, which is the
        // state set above.
        setTouchInterceptor((v, event) -> {
            if (!isOutsideTouchable()) {
                View contentView = getContentView();
                if (null != contentView) {
                    contentView.dispatchTouchEvent(event);
                }
            }
            return isFocusable() && !isOutsideTouchable();
        });
    }

    private void bindViews(View view) {
        tabOne = view.findViewById(R.id.tv_select_ai_analyze_one);
        tabOne.setOnClickListener(v -> switchTab(true));

        tabTwo = view.findViewById(R.id.tv_select_ai_analyze_two);
        tabTwo.setOnClickListener(v -> switchTab(false));

        contentText = view.findViewById(R.id.tv_ai_content);
        contentText.setVisibility(View.GONE);

        viewFlagsButton = view.findViewById(R.id.btn_view_ai_flags);
        viewFlagsButton.setOnClickListener(v -> {
            confirm();
        });

        recyclerView = view.findViewById(R.id.rv_ai_analyze);
        adapter = new AiAnalyzeAdapter(displayedItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
    }

    /**
     * Does nothing when the requested tab is already selected, so repeated taps cause no redraw.
     */
    private void switchTab(boolean isOne) {
        if (isOne) {
            if (!dicomSelected) {
                dicomSelected = true;
                styleTab(tabOne, dicomSelected);

                styleTab(tabTwo, !dicomSelected);
                displayedItems.clear();
                displayedItems.addAll(dicomItems);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (dicomSelected) {
                dicomSelected = false;
                styleTab(tabOne, dicomSelected);

                styleTab(tabTwo, !dicomSelected);
                displayedItems.clear();
                displayedItems.addAll(imageItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void styleTab(TextView tab, boolean show) {
        if (show) {
            tab.setTextColor(ContextCompat.getColor(activity, R.color.blue));
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.shape_ai_divider);
            // A drawable from getDrawable has zero bounds, so they must be set before
            // setCompoundDrawables or the underline would not be drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tab.setCompoundDrawables(null, null, null, drawable);
        } else {
            tab.setTextColor(ContextCompat.getColor(activity, R.color.common_font_dark_gray));
            tab.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Dismisses first, so the window alpha is restored before the listener runs; the boolean sent
     * is the tab flag, true for the DICOM tab.
     */
    private void confirm() {
        dismiss();
        if (listener != null) {
            listener.onResult(dicomSelected, dicomSelected ? this.dicom : this.imageBean);
        }
    }

    public void show() {
        // Dims the whole activity window to 30% opacity; dismiss is the only place that restores
        // it to 1.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.3f;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }


    public void setDicom(AIDicom dicom) {
        this.dicom = dicom;
        loadDicomItems(dicom);

        if (dicomSelected) {
            displayedItems.clear();
            displayedItems.addAll(dicomItems);
            adapter.notifyDataSetChanged();
        }
    }


    public void setImageBean(ImageParseBean imageBean) {
        this.imageBean = imageBean;
        loadImageItems(imageBean);

        if (!dicomSelected) {
            displayedItems.clear();
            displayedItems.addAll(imageItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadDicomItems(AIDicom dicomBean) {
        dicomItems.clear();
        if (dicomBean != null) {
            // A null or empty mark list leaves dicomItems empty, so the DICOM tab shows no rows.
            if (dicomBean.getMarkList() != null && dicomBean.getMarkList().size() > 0) {
                List<AIDicom.MarkList> list = dicomBean.getMarkList();
                for (AIDicom.MarkList markList : list) {
                    for (String flag : markList.getDcmNoList()) {
                        dicomItems.add(new AiFlagItem(markList.getSeriesNo(), flag));
                    }
                }
                this.dicomItems = dedupeAndSort(dicomItems);
            }
        }
    }

    private void loadImageItems(ImageParseBean imageParseBean) {
        imageItems.clear();
        if (imageParseBean != null) {
            for (Node node : ImageNodeUtil.parseImageParseBean(imageBean).getNodeList()) {
                // All image rows use series number 1, so deduplication compares them by slice
                // index alone.
                imageItems.add(new AiFlagItem(1, node.getSliceIndex() + ""));
            }
            this.imageItems = dedupeAndSort(imageItems);
        }
    }

    /**
     * Deduplicates by linear search, so it runs in quadratic time, and keeps the first of each
     * serial-number and flag pair. It then sorts by flag length and then by string order, so
     * numeric flags without leading zeros sort by value: "9", "10", "2" becomes "2", "9", "10".
     * Serial numbers play no part in the order.
     */
    private ArrayList<AiFlagItem> dedupeAndSort(ArrayList<AiFlagItem> list) {
        ArrayList<AiFlagItem> result = new ArrayList<>();
        for (AiFlagItem item : list) {
            int i = 0;
            while (i < result.size()) {
                AiFlagItem anotherItem = result.get(i);
                if (anotherItem.getSerialNumber() == item.getSerialNumber() &&
                        anotherItem.getFlag().equals(item.getFlag())) {
                    break;
                }
                i++;
            }
            // i reaches result.size() only when the loop found no match, meaning the item is new.
            if (i >= result.size()) {
                result.add(item);
            }
        }

        Collections.sort(result, (o1, o2) -> {
            String leftFlag = o1.getFlag();
            String rightFlag = o2.getFlag();
            return leftFlag.length() == rightFlag.length() ? leftFlag.compareTo(rightFlag) :
                    leftFlag.length() - rightFlag.length();
        });

        return result;
    }


    /**
     * The second argument is an AIDicom when the boolean is true, otherwise an ImageParseBean;
     * either may be null.
     */
    public interface Listener {
        void onResult(boolean hasAnalyze, Object dicomOrImage);
    }

}
