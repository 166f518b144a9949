/*
 * Binds one group-chat row: the trimmed group name goes into the title, and member face URLs go
 * into a nine-grid image view. If the bean has no URLs, the grid gets a one-entry list holding the
 * "groupImg" marker, so it shows the generic group icon. A new NineGridAdapter is set on each bind
 * before setImagesData, so the per-cell loading rule below applies to the list handed over.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.GroupChatItemBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridAdapter;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends LayoutListAdapter<GroupChatItemBean> {

    public GroupChatAdapter(Context context, List<GroupChatItemBean> data, int itemResId) {
        super(context, data, itemResId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, GroupChatItemBean dataBean) {

        // A null bean returns without touching any view of the holder.
        if (dataBean == null)
            return;

        // A blank name clears the title view so it does not keep text from an earlier row.
        if (!CommonUtil.isEmpty(dataBean.getGroup_name())) {
            holder.setText(R.id.tv_group_chat_title, dataBean.getGroup_name().trim());
        } else {
            holder.setText(R.id.tv_group_chat_title, "");
        }

        NineGridImageView imageView = (NineGridImageView) holder.findView(R.id.ngiv_group_chat);
        // Each cell picks its image from its string. An empty string gives the male avatar
        // drawable, the literal "groupImg" gives the group icon, and anything else is loaded as a
        // URL with the male avatar as placeholder.
        imageView.setAdapter(new NineGridAdapter<String>() {
            @Override
            protected void showImage(Context context, ImageView imageView, String url) {
                if (CommonUtil.isEmpty(url)) {
                    UiHelper.loadImageResource(imageView, R.drawable.annet_chat_male);
                } else if ("groupImg".equals(url)) {
                    UiHelper.loadImageResource(imageView, R.drawable.annet_contacts_groups);
                } else {
                    UiHelper.loadImageWithPlaceholder(url, imageView, R.drawable.annet_chat_male);
                }
            }
        });

        List<String> list;
        // The bean's own list is passed as is when it has entries. A null or empty list is
        // replaced by ["groupImg"], so the grid still shows one group icon instead of nothing.
        if (dataBean.getHttpFaceUrlList() != null && dataBean.getHttpFaceUrlList().size() > 0) {
            list = dataBean.getHttpFaceUrlList();
        }else {
            list = new ArrayList<>();
            list.add("groupImg");
        }
        imageView.setImagesData(list);

    }
}
