package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.database.PCAuthorizeDao;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.database.PushMsgDao;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridAdapter;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageView;
import com.elviro.annetconsultationszxyyl.R;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
 * 最近会话adapter
 */
public class RecentNewsAdapter extends SwipeMenuAdapter {
    private OnItemSelectListener itemClickListener;
    private List<RecentItem> items;
    private MainActivity activity;
    // 缓存最新的用户、群组头像信息
    private HashMap<String, List<String>> sessionFaces = new HashMap<>();

    /**
     * Items are read directly from this list and never copied, so changes to it must be followed
     * by a notify call.
     */
    public RecentNewsAdapter(List<RecentItem> items, MainActivity activity) {
        this.activity = activity;
        this.items = items;
      setHasStableIds(true);
    }

    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null list shows as empty rather than failing.
     */
    @Override public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
    }

    @Override public RecyclerView.ViewHolder onCompatCreateViewHolder(View view, int viewType) {
        return newViewHolder(view, viewType);
    }

    public RecentViewHolder newViewHolder(View view, int viewType) {
        return new RecentViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecentViewHolder) holder, position);
    }

    /**
     * The activity is set before bind because showNum uses it to load badge drawables.
     */
    public void bindItem(RecentViewHolder holder, int position) {
        holder.setActivity(activity);
        holder.bind(items.get(position));
        holder.setListener(itemClickListener);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row of the recent-session list. The face, name, content, time and unread views are
     * refilled on each bind.
     */
    class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemSelectListener listener;
        private TextView newNumView;
        private NineGridImageView faceGrid;
        private ImageView tipView;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private MainActivity activity;

        public void setListener(OnItemSelectListener listener) {
            this.listener = listener;
        }

        RecentViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            newNumView = (TextView) itemView.findViewById(R.id.tv_newnum);
            contentView = (TextView) itemView.findViewById(R.id.tv_news_content);
            faceGrid = (NineGridImageView) itemView.findViewById(R.id.ngiv_user_face);
            tipView = (ImageView) itemView.findViewById(R.id.iv_new_tip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }

        // 按头像标识显示会话头像
        private NineGridAdapter<String> faceAdapter = new NineGridAdapter<String>() {
            @Override protected void showImage(Context context, ImageView imageView, String url) {
                if ("GroupDefaultFace".equals(url)) {
                    imageView.setImageResource(R.drawable.annet_contacts_groups);
                } else if (CommonUtil.isEmpty(url)) {
                    imageView.setImageResource(R.drawable.annet_chat_male);
                } else if ("AnnetPushCirticalValues".equals(url)) {
                    imageView.setImageResource(R.drawable.annet_message_flask);
                } else if ("AnnetPushMedicalInsurance".equals(url)) {
                    imageView.setImageResource(R.drawable.annet_message_clock);
                } else if ("AnnetPCAuthorizeRequest".equals(url)) {
                    imageView.setImageResource(R.drawable.annet_message_wrench);
                } else if ("AnnetPCAuthorizeRespond".equals(url)) {
                    imageView.setImageResource(R.drawable.annet_message_wrench);
                } else if ("SystemDefaultFace".equals(url)) {
                    imageView.setImageResource(R.drawable.ic_chat_system);
                } else if ("PersonalDefaultFace".equals(url)) {
                    imageView.setImageResource(R.drawable.annet_chat_male);
                } else {
                    UiHelper.loadImage(url, imageView);
                }
            }
        };

        /**
         * Sessions are routed by id: push and PC-authorize ids first, then the monitor id, and
         * everything else is treated as a chat. Each bind method fills sessionFaces before the
         * lookup below, so the cache read here already reflects this item.
         */
        public void bind(RecentItem recentItem) {
            String from = recentItem.getSessionId();
            if (from.contains("AnnetPush") || from.contains(CommonUtil.getStringRes(R.string.annet_push_id))
                    || from.contains("AnnetPC")) {
                bindPushItem(recentItem);
            } else if ("ANNETMONITOR".equals(from)) {
                bindSystemItem(recentItem);
            } else {
                bindChatItem(recentItem);
            }
            faceGrid.setAdapter(faceAdapter);
            if (sessionFaces.containsKey(from)) {
                faceGrid.setImagesData(sessionFaces.get(from));
            } else {
                // A single empty entry makes the face adapter draw the default personal avatar.
                List<String> faces = new ArrayList<>();
                faces.add("");
                faceGrid.setImagesData(faces);
            }
        }

        /**
         * The system face is cached only once per session id. Unread state is shown as a dot, not
         * a number.
         */
        private void bindSystemItem(RecentItem recentItem) {
            String sessionId = recentItem.getSessionId().trim();
            String message = recentItem.getMessage().trim();
            UiHelper.setTextViewValue(nameView, CommonUtil.getStringRes(R.string.system_notice_msg_str));
            UiHelper.setTextViewValue(contentView, message);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CommonUtil.getStringRes(R.string.m_d_date));
            String time = simpleDateFormat.format(new Date((recentItem.getTime())));
            UiHelper.setTextViewValue(timeView, time);
            if (!sessionFaces.containsKey(sessionId)) {
                List<String> faces = new ArrayList<>();
                faces.add("SystemDefaultFace");
                sessionFaces.put(sessionId, faces);
            }
            int count = DaoManager.getInstance().getConsultationDao().getNewCount(sessionId);
            showTip(tipView, count, newNumView);
        }

        private void bindPushItem(RecentItem recentItem) {
            String sessionId = recentItem.getSessionId().trim();
            String userName = recentItem.getName().trim();
            String message = recentItem.getMessage().trim();
            // Only ids containing these markers get a face entry. The id itself is stored as the
            // face, and showImage maps it to a fixed icon. Other push ids fall back to the default
            // avatar in bind.
            if (sessionId.contains("AnnetPush") || sessionId.contains("AnnetPC")) { // 推送
                List<String> faces = new ArrayList<>();
                faces.add(sessionId);
                sessionFaces.put(sessionId, faces);
            }
            UiHelper.setTextViewValue(nameView, userName);
            UiHelper.setTextViewValue(contentView, message);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CommonUtil.getStringRes(R.string.m_d_date));
            String time = simpleDateFormat.format(new Date((recentItem.getTime())));
            UiHelper.setTextViewValue(timeView, time);
            PushMsgDao msgDao = DaoManager.getInstance().getPushMsgDao();
            PCAuthorizeDao pcaDao = DaoManager.getInstance().getChatMessageDao();
            // Critical values and medical insurance use unread types 0 and 1 and show a dot. PC
            // authorize request and respond use types 1 and 2 and show a numeric badge.
            if ("AnnetPushCirticalValues".equals(recentItem.getSessionId())) {
                int count = msgDao.countUnread(0);
                showTip(tipView, count, newNumView);
            } else if ("AnnetPushMedicalInsurance".equals(recentItem.getSessionId())) {
                int count = msgDao.countUnread(1);
                showTip(tipView, count, newNumView);
            } else if ("AnnetPCAuthorizeRequest".equals(sessionId)) {
                int count = pcaDao.countUnread(1);
                showNum(newNumView, count, tipView);
            } else if ("AnnetPCAuthorizeRespond".equals(sessionId)) {
                int count = pcaDao.countUnread(2);
                showNum(newNumView, count, tipView);
            }
        }

        /**
         * 显示红色圆点提示、隐藏未读数
         */
        private void showTip(ImageView tipView, int num, TextView newNumView) {
            tipView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            newNumView.setVisibility(View.GONE);
        }

        /**
         * Zero or negative hides the badge with INVISIBLE, keeping its space. Counts 1 to 9 use
         * news_num1, 10 to 99 use news_num2, and above 99 use news_num3 with the text capped: 150
         * shows "99+".
         */
        private void showNum(TextView newNumView, int num, ImageView tipView) {
            tipView.setVisibility(View.GONE);
            if (num <= 0) {
                newNumView.setVisibility(View.INVISIBLE);
            } else {
                newNumView.setVisibility(View.VISIBLE);
                String countText = String.valueOf(num);
                if (num < 10) {
                    newNumView.setBackground(activity.getResources().getDrawable(R.drawable.news_num1));
                } else {
                    newNumView.setBackground(activity.getResources().getDrawable(R.drawable.news_num2));
                    if (num > 99) {
                        newNumView.setBackground(activity.getResources().getDrawable(R.drawable.news_num3));
                        countText = "99+";
                    }
                }
                newNumView.setText(countText);
            }
        }

        /**
         * A missing name falls back to the session id. Message text is rendered as HTML.
         */
        private void bindChatItem(RecentItem recentItem) {
            MessageDao messageDao = DaoManager.getInstance().getConsultationDao();
            String name = recentItem.getName();
            if (CommonUtil.isEmpty(name)) {
                name = recentItem.getSessionId();
            }
            String sessionId = recentItem.getSessionId();
            int type = CommonUtil.getConversationTypeFromId(sessionId);
            // Conversation types 1 and 4 take the group path. All other types cache the item's own
            // avatar, which overwrites any earlier entry on every bind.
            if (type != 1 && type != 4) { // 将人的头像也加入缓存中
                cacheFace(recentItem);
            } else {
                // 群会话加载群成员头像
                loadGroupFaces(sessionId);
            }

            if ("200061".equals(sessionId)) {
                UiHelper.setTextViewValue(nameView, CommonUtil.getStringRes(R.string.annet_anan));
            } else {
                UiHelper.setTextViewValue(nameView, name);
            }
            int count = messageDao.getNewCount(recentItem.getSessionId());
            showNum(newNumView, count, tipView);
            contentView.setText(Html.fromHtml(recentItem.getMessage()));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CommonUtil.getStringRes(R.string.m_d_date));
            String time = simpleDateFormat.format(new Date((recentItem.getTime())));
            timeView.setText(time);
        }

        /**
         * Stores a one-element face list for the session. A missing URL becomes the personal
         * default marker.
         */
        private void cacheFace(RecentItem recentItem) {
            String url = recentItem.getHeadIconUrl();
            String sessionId = recentItem.getSessionId();
            List<String> singleFace = new ArrayList<>();
            if (CommonUtil.isEmpty(url)) {
                singleFace.add("PersonalDefaultFace");
            } else {
                singleFace.add(url);
            }
            sessionFaces.put(sessionId, singleFace);
        }

        /**
         * 获取群成员的头像并缓存
         */
        private void loadGroupFaces(String groupId) {
            if (CommonUtil.isEmpty(groupId)) {
                Logger.logInfo("群组ID为空！");
                return;
            }

            // Fetching is skipped only when a cached list exists and is something other than the
            // single group placeholder. The placeholder alone lets the fetch run.
            if (sessionFaces.containsKey(groupId) && sessionFaces.get(groupId) != null) {
                List<String> session = sessionFaces.get(groupId);
                if (session.size() != 1 || !"GroupDefaultFace".equals(session.get(0))) {
                    return;
                }
            }
            // The placeholder goes into the cache before the asynchronous fetch, so the row has a
            // group icon until member faces arrive.
            List<String> face = new ArrayList<>();
            face.add("GroupDefaultFace");
            sessionFaces.put(groupId, face);
            // 保存群组信息
            TencentImHelper.saveGroupDetailInfo(groupId);

            // 获取群组成员
            TencentImHelper.fetchGroupMembers(groupId, new TIMValueCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handleMembers((List<TIMGroupMemberInfo>) object);
                }

                public void handleMembers(List<TIMGroupMemberInfo> timGroupMemberList) {
                    // A null or empty member list leaves the placeholder in place.
                    if (timGroupMemberList != null && timGroupMemberList.size() > 0) {
                        List<String> users = new ArrayList<>(timGroupMemberList.size());
                        for (TIMGroupMemberInfo member : timGroupMemberList) {
                            users.add(member.getUser());
                        }
                        loadGroupMemberFaces(users, groupId);
                    }
                }

                @Override
                public void onError(int code, String descr) {
                    Logger.logErrorCode(code, descr);
                }
            });

        }

        /**
         * 获取群成员的头像(最多只缓存群前五个成员)
         *
         * @param identifyLst 群成员Id集合
         */
        private void loadGroupMemberFaces(List<String> identifyLst, final String groupId) {
            // Profiles arrive asynchronously. The cache is replaced and the whole list is rebound
            // once they do.
            TIMFriendshipManager.getInstance().getUsersProfile(identifyLst, new TIMValueCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handleProfiles((List<TIMUserProfile>) object);
                }

                public void handleProfiles(List<TIMUserProfile> timUserProfiles) {
                    List<String> faces = new ArrayList<>();
                    for (TIMUserProfile profile : timUserProfiles) {
                        // 超过一定数量(五个)成员停止获取头像
                        if (faces.size() > 4) {
                            break;
                        }
                        // Members without a profile or face URL are skipped and do not count
                        // toward the five.
                        if (profile == null || profile.getFaceUrl() == null) {
                            continue;
                        }
                        String url = profile.getFaceUrl();
                        faces.add(url);
                    }
                    // If no member had a face URL, the group placeholder is restored.
                    if (faces.size() <= 0) {
                        faces.add("GroupDefaultFace");
                    }
                    sessionFaces.put(groupId, faces);
                    // notifyDataSetChanged has to run on the main thread, so it is posted through
                    // the activity.
                    activity.runOnUiThread(RecentNewsAdapter.this::notifyDataSetChanged);
                }

                @Override
                public void onError(int i, String s) {
                    Logger.logInfo("错误码 = " + i + "描述 = " + s);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
                // removed. It is passed on unchecked.
                listener.onItemSelected(getAdapterPosition());
            }
        }

        public void setActivity(MainActivity activity) {
            this.activity = activity;
        }
    }

}
