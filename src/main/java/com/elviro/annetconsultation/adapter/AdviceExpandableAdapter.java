/*
 * Feeds an expandable list of medical advices. Each group header is a name from groupNames, and
 * its children are the advices the map holds under that name. The constructor sorts each non-empty
 * child list in place, by drug group and then by advice name. It then writes a group state onto
 * every advice: "0" for the first of a run sharing one drug group, "2" inside the run, "1" for the
 * last of it, and "3" when it stands alone. getChildView later reads that state to draw a bracket
 * line beside the row, and it colours a state badge from the advice's state text.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdviceExpandableAdapter extends BaseExpandableListAdapter {

  private Context context;
  /**
   * Stored as given, not copied, so the sort and the group states change the caller's lists and
   * beans. It is set only when the map holds at least one entry.
   */
  private Map<String, List<AdviceAllBean>> advicesByGroup;
  /**
   * Decides the order and count of headers. A name with no entry in the map gives a group with no
   * children.
   */
  private List<String> groupNames;

  public AdviceExpandableAdapter(Context context, Map<String, List<AdviceAllBean>> advices,
      List<String> groupNames) {
    this.context = context;
    this.groupNames = groupNames;

    if (null != advices && advices.size() >= 1) {
      this.advicesByGroup = advices;
      sortAndMarkGroups(advicesByGroup);
    }
  }

  /**
   * 对分组好的数据进行排序，并标记出那些条目是相连的
   */
  private void sortAndMarkGroups(Map<String, List<AdviceAllBean>> advicesMap) {
    if (null == advicesMap || advicesMap.size() <= 0) {
      return;
    }

    // Each list is handled on its own, so a run of equal drug groups never spans two header
    // groups.
    for (List<AdviceAllBean> advices : advicesMap.values()) {
      if (null == advices || advices.size() <= 0) {
        continue;
      }

      // Sorting puts equal drug groups next to each other, which the marking pass below relies on.
      // A null bean on either side compares as equal.
      Collections.sort(advices, (u1, u2) -> {
          int ret = 0;
          if (u1 != null && u2 != null) {
            //按组进行排序
            ret = u1.getDrugGroup().compareTo(u2.getDrugGroup());
            if (ret == 0) {
              //按医嘱名称排序
              ret = u1.getAdviceName().compareTo(u2.getAdviceName());
            }
          }
          return ret;
      });

      // A single advice has no neighbour, so it is marked as its own group.
      if (advices.size() == 1) {
        advices.get(0).setGroupState("3");
      } else {
        AdviceAllBean preAdvice;
        AdviceAllBean curAdvice = advices.get(0);
        String preGroupId;
        // curGroupId starts as "-1". In the loop it always ends up holding the group of the item
        // before the current one, so preGroupId holds the group two items back.
        String curGroupId = "-1";
        // Each step marks advices[i-1] by comparing its group with the item before it and the item
        // after it. Trace for groups A, A, A, B: at i=1, "-1" differs from A and A equals A, so
        // the first A gets "0". At i=2, A matches on both sides, so the second A gets "2". At i=3,
        // A is before and B is after, so the third A gets "1".
        for (int i = 1; i < advices.size(); i++) {
          preAdvice = curAdvice;
          preGroupId = curGroupId;
          curAdvice = advices.get(i);
          curGroupId = preAdvice.getDrugGroup();

          if (curGroupId.equals(curAdvice.getDrugGroup())) { //同组一般会在一起
            if (preGroupId.equals(curGroupId)) { //中间
              preAdvice.setGroupState("2");
            } else { //头
              preAdvice.setGroupState("0");
            }
          } else { //非同组一般会分开
            if (preGroupId.equals(curGroupId)) { //尾 都分为两段 把第一段的尾标记一下 第一个段中的最后一个条目
              preAdvice.setGroupState("1");
            } else { //没有共同的组 此条目是单独一组
              preAdvice.setGroupState("3");
            }
          }
        }

        // The last advice has no successor, so only its predecessor decides. In the trace above, B
        // differs from A and gets "3"; in a list of A, A the last one would get "1".
        if (curGroupId.equals(curAdvice.getDrugGroup())) { //最后一个条目时是同组的 那就是组的尾巴
          curAdvice.setGroupState("1");
        } else { //最后一个条目不是同组的
          curAdvice.setGroupState("3");
        }
      }
    }
  }

  @Override
  public int getGroupCount() {
    // The group count follows groupNames alone and is 0 when groupNames is null.
    return null == groupNames ? 0 : groupNames.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Looks up the child list by header name on each call. A name missing from the map yields 0
    // children.
    return null == advicesByGroup.get(groupNames.get(groupPosition)) ? 0 : advicesByGroup.get(groupNames.get(groupPosition)).size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groupNames.get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return advicesByGroup.get(groupNames.get(groupPosition)).get(childPosition);
  }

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
    // Ids are plain positions, which shift when the data changes, so they are not reported as
    // stable.
    return false;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    GroupViewHolder holder;
    // A row is inflated only when the list has no recycled one. The holder saved as the view's tag
    // spares the findViewById calls when a row is reused.
    if (null == convertView) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_advice_all_long_parent,
          null);
      holder = new GroupViewHolder();
      holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_advice_all_long_time);
      holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_item_advice_all_long_drop);
      convertView.setTag(holder);
    } else {
      holder = (GroupViewHolder) convertView.getTag();
    }

    // The arrow points up while the group is open and down while it is closed.
    if (isExpanded) {
      holder.arrowView.setImageResource(R.drawable.annet_nav_up_grey_small);
    } else {
      holder.arrowView.setImageResource(R.drawable.annet_nav_down_grey_small);
    }

    holder.titleView.setText(groupNames.get(groupPosition));

    return convertView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    ChildViewHolder holder;
    // Recycling works as it does for headers. Because a reused row keeps its holder in the tag,
    // every field below is set again on each bind.
    if (null == convertView) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_advice_all_long_child,
          null);
      holder = new ChildViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_advice_all_long_name);
      holder.dosageView = (TextView) convertView.findViewById(R.id.tv_item_advice_all_long_dosage);
      holder.usageView = (TextView) convertView.findViewById(R.id.tv_item_advice_all_long_usage);
      holder.frequencyView = (TextView) convertView
          .findViewById(R.id.tv_item_advice_all_long_frequency);
      holder.startDateView = (TextView) convertView
          .findViewById(R.id.tv_item_advice_all_long_start_time);
      holder.endDateView = (TextView) convertView
          .findViewById(R.id.tv_item_advice_all_long_end_time);
      holder.stateView = (TextView) convertView.findViewById(R.id.tv_item_advice_all_long_state);
      holder.startLineView = convertView.findViewById(R.id.v_start_line);
      holder.midLineView = convertView.findViewById(R.id.v_mid_line);
      holder.endLineView = convertView.findViewById(R.id.v_end_line);
      holder.untilView = (TextView) convertView.findViewById(R.id.tv_until);
      holder.bookingTimeView = (TextView) convertView.findViewById(R.id.tv_booking_time);
      convertView.setTag(holder);
    } else {
      holder = (ChildViewHolder) convertView.getTag();
    }

    AdviceAllBean advice = advicesByGroup.get(groupNames.get(groupPosition)).get(childPosition);

    holder.nameView.setText(advice.getAdviceName());
    holder.dosageView.setText(advice.getDosage());
    holder.usageView.setText(advice.getUsage());
    holder.frequencyView.setText(advice.getFrequency());
    holder.startDateView.setText(advice.getStartDate());
    holder.endDateView.setText(advice.getEndDate());
    // The until label between the start and end dates is hidden when there is no end date.
    if (CommonUtil.isEmpty(advice.getEndDate())) {
      holder.untilView.setVisibility(View.GONE);
    } else {
      holder.untilView.setVisibility(View.VISIBLE);
    }
    // The booking time row appears only when a schedule time exists, and it is prefixed with the
    // advice_booking_time string.
    if (CommonUtil.isEmpty(advice.getScheduleTime())) {
      holder.bookingTimeView.setVisibility(View.GONE);
    } else {
      holder.bookingTimeView.setText(CommonUtil.getStringRes(R.string.advice_booking_time) + advice.getScheduleTime());
      holder.bookingTimeView.setVisibility(View.VISIBLE);
    }

    int colorBg;
    String state = advice.getState();
    // Numeric states map 0, 1 and 2 to executing, executed and stopped, and other digits to "未知".
    // Chinese states are shown as written, with a colour for the known ones and white otherwise.
    // Any other state is shown as written on white.
    if (CommonUtil.isDigits(state)) {
      if ("0".equals(state)) {
        colorBg = R.drawable.shape_advice_make_state0;
        holder.stateView.setBackgroundResource(colorBg);
        UiHelper.setTextViewValue(holder.stateView, CommonUtil.getStringRes(R.string.executing));
      } else if ("1".equals(state)) {
        colorBg = R.drawable.shape_advice_make_state1;
        holder.stateView.setBackgroundResource(colorBg);
        UiHelper.setTextViewValue(holder.stateView, CommonUtil.getStringRes(R.string.executed));
      } else if ("2".equals(state)) {
        colorBg = R.drawable.shape_advice_make_state2;
        holder.stateView.setBackgroundResource(colorBg);
        UiHelper.setTextViewValue(holder.stateView, CommonUtil.getStringRes(R.string.execute_stop));
      } else {
        colorBg = R.drawable.shape_advice_make_white;
        holder.stateView.setBackgroundResource(colorBg);
        UiHelper.setTextViewValue(holder.stateView, "未知");
      }
    } else if (CommonUtil.startsWithChinese(state)) {
      if ("新开".equals(state)) {
        colorBg = R.drawable.shape_advice_make_green;
      } else if ("审核".equals(state)) {
        colorBg = R.drawable.shape_advice_make_blue;
      } else if ("执行".equals(state)) {
        colorBg = R.drawable.shape_advice_make_yellow;
      } else if ("作废".equals(state)) {
        colorBg = R.drawable.shape_advice_make_red;
      } else if ("预停止".equals(state)) {
        colorBg = R.drawable.shape_advice_make_purple;
      } else {
        colorBg = R.drawable.shape_advice_make_white;
      }
      holder.stateView.setBackgroundResource(colorBg);
      UiHelper.setTextViewValue(holder.stateView, state);
    } else {
      colorBg = R.drawable.shape_advice_make_white;
      holder.stateView.setBackgroundResource(colorBg);
      holder.stateView.setText(state);
    }

    // Draws the bracket from the marks made in the constructor: "0" shows the start line, "2" the
    // middle line and "1" the end line, while "3" or anything else shows none. A run of three rows
    // therefore reads start, middle, end.
    String groupState = advice.getGroupState();
    if ("0".equals(groupState)) {
      holder.startLineView.setVisibility(View.VISIBLE);
      holder.midLineView.setVisibility(View.GONE);
      holder.endLineView.setVisibility(View.GONE);
    } else if ("1".equals(groupState)) {
      holder.startLineView.setVisibility(View.GONE);
      holder.midLineView.setVisibility(View.GONE);
      holder.endLineView.setVisibility(View.VISIBLE);
    } else if ("2".equals(groupState)) {
      holder.startLineView.setVisibility(View.GONE);
      holder.midLineView.setVisibility(View.VISIBLE);
      holder.endLineView.setVisibility(View.GONE);
    } else {
      holder.startLineView.setVisibility(View.GONE);
      holder.midLineView.setVisibility(View.GONE);
      holder.endLineView.setVisibility(View.GONE);
    }
    return convertView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Children are never selectable, so the list does not treat advice rows as selectable items.
    return false;
  }

  /**
   * Caches the header's title and arrow views in the row's tag.
   */
  class GroupViewHolder {
    TextView titleView;
    ImageView arrowView;
  }

  /**
   * Caches, in the row's tag, every view a child row updates, including the three bracket line
   * views.
   */
  class ChildViewHolder {
    TextView nameView;
    TextView dosageView;
    TextView usageView;
    TextView frequencyView;
    TextView startDateView;
    TextView endDateView;
    TextView stateView;
    View startLineView;
    View midLineView;
    View endLineView;
    TextView untilView;
    TextView bookingTimeView;
  }
}
