/*
 * Feeds an ExpandableListView with lab test records grouped by key, one group for each non-empty
 * list. The constructor builds countedMap once, rewriting each key so it carries the number of
 * records in its group. groupKeys holds those rewritten keys in map order, and every later lookup
 * goes through groupKeys.get(groupPosition) into countedMap. Group rows show the rewritten key
 * with an up or down arrow that follows the expansion state. Child rows show the examine-times
 * value, the report time, and the up and down exception counts of one LisTimeBean.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 按分组展示检验次数的下拉列表适配器
 *
 */
public class ExamineTimeAdapter extends BaseExpandableListAdapter {
    private Context context;
    // 分组列表:key
    private List<String> groupKeys;
    // 已经加工过后数据
    private Map<String, List<LisTimeBean>> countedMap;

    /**
     * countedMap is built first because groupKeys is taken from it, and positions only line up
     * when both come from the same map.
     */
    public ExamineTimeAdapter(Context context, LinkedHashMap<String, List<LisTimeBean>> targetMap,
            List<String> list) {
        this.context = context;
        // 添加每一组的数量
        LinkedHashMap<String, List<LisTimeBean>> countedMap = buildCountedMap(targetMap);
        this.countedMap = countedMap;
        this.groupKeys = extractKeys(countedMap);
    }

    /**
     * 获得key的列表
     */
    private List<String> extractKeys(LinkedHashMap<String, List<LisTimeBean>> countedMap) {
        List<String> keys = new ArrayList<>();
        Iterator<Map.Entry<String, List<LisTimeBean>>> iterator = countedMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<LisTimeBean>> entry = iterator.next();
            keys.add(entry.getKey());
        }
        return keys;
    }

    /**
     * A null targetMap yields an empty map and so zero groups, and entries with a null or empty
     * list are dropped. For a kept key K with 3 records, the new key is K, then two spaces, the
     * all_str text, 3 and the times_str text.
     */
    private LinkedHashMap<String, List<LisTimeBean>> buildCountedMap(LinkedHashMap<String,
            List<LisTimeBean>> targetMap) {
        LinkedHashMap<String, List<LisTimeBean>> countedMap = new LinkedHashMap<>();
        if (targetMap != null) {
            Iterator<Map.Entry<String, List<LisTimeBean>>> iterator = targetMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<LisTimeBean>> item = iterator.next();
                String key = item.getKey();
                List<LisTimeBean> list = item.getValue();
                if (list == null || list.size() < 1) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("  ");
                builder.append(CommonUtil.getStringRes(R.string.all_str));
                builder.append(list.size());
                builder.append(CommonUtil.getStringRes(R.string.times_str));
                key += builder.toString();
                // The LinkedHashMap keeps the caller's order; if two rewritten keys came out
                // equal, the later put would replace the earlier group.
                countedMap.put(key, list);
            }
        }
        return countedMap;
    }

    /**
     * 获得分组的数量
     */
    @Override
    public int getGroupCount() {
        return groupKeys == null ? 0 : groupKeys.size();
    }

    /**
     * 获取子项的数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The null branch is never reached for groups built here, since buildCountedMap filters
        // out null and empty lists.
        return countedMap.get(groupKeys.get(groupPosition)) == null
                ? 0
                : countedMap.get(groupKeys.get(groupPosition)).size();
    }

    /**
     * 获取分组key
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the rewritten key with its count text, not the caller's key.
        return groupKeys.get(groupPosition);
    }

    /**
     * 获取子项
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return countedMap.get(groupKeys.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, and child ids repeat across groups, which is why hasStableIds
     * reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExamineTypeGroupHolder groupHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the layout parameters of
            // the row's root element.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examine_type_parent, null);
            groupHolder = new ExamineTypeGroupHolder();
            groupHolder.titleText = (TextView) convertView.findViewById(R.id.tv_item_examine_type);
            groupHolder.dropIcon = (ImageView) convertView.findViewById(R.id.iv_item_examine_type_drop);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ExamineTypeGroupHolder) convertView.getTag();
        }
        // The arrow is set on every call because convertView may come from a group in the other
        // expansion state.
        if (isExpanded) {
            groupHolder.dropIcon.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            groupHolder.dropIcon.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        groupHolder.titleText.setText(groupKeys.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
            parent) {
        ExamineTimeChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examine_times_child, null);
            childHolder = new ExamineTimeChildHolder();
            childHolder.idText = (TextView) convertView.findViewById(R.id.tv_item_examine_time_id);
            childHolder.timeText = (TextView) convertView.findViewById(R.id.tv_item_examine_time);
            childHolder.upText = (TextView) convertView.findViewById(R.id.tv_lis_examine_exception_up);
            childHolder.downText = (TextView) convertView.findViewById(R.id.tv_lis_examine_exception_down);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ExamineTimeChildHolder) convertView.getTag();
        }
        // Same lookup as getChild; childPosition must be below getChildrenCount for this group.
        LisTimeBean lisTimeBean = countedMap.get(groupKeys.get(groupPosition)).get(childPosition);
        UiHelper.setTextViewValue(childHolder.idText, lisTimeBean.getExamineTimes());
        UiHelper.setTextViewValue(childHolder.timeText, lisTimeBean.getReportTime());
        UiHelper.setTextViewValue(childHolder.upText, lisTimeBean.getExceptionUp());
        UiHelper.setTextViewValue(childHolder.downText, lisTimeBean.getExceptionDown());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * These holders are cached in each row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ExamineTypeGroupHolder {
        TextView titleText;
        ImageView dropIcon;
    }

    class ExamineTimeChildHolder {
        TextView idText;
        TextView timeText;
        TextView upText;
        TextView downText;
    }
}
