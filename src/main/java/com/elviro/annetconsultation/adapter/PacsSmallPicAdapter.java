/*
 * Supplies rows for a list of PACS image thumbnails. A fixed report entry sits at position 0 ahead
 * of the beans, so list position p maps to items.get(p - 1). getView fills a recycled ItemHolder
 * and marks the row matching selectedIndex through its divider colour. For beans whose protocol is
 * "TCP" it also calls loadThumbnail, which downloads a missing or near-empty file in an AsyncTask,
 * decodes it through BitmapLoader and registers it in DiskCache; a file already on disk is decoded
 * directly. Each thumbnail's tag holds the path it expects, so a bitmap that arrives after the
 * view has been reused for another row is dropped.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.ui.BitmapLoader;
import com.elviro.annetconsultation.ui.DiskCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.util.List;

public class PacsSmallPicAdapter extends BaseAdapter {

    /**
     * May be null; getCount then still reports the single report row.
     */
    private List<PACSSmallPicBean> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * List position of the highlighted row, counting the report row at 0, so 1 selects the first
     * bean.
     */
    private int selectedIndex = 0;
    /**
     * Patient serial number read once at construction; used to find the cache-relative folder
     * inside a downloaded file's path.
     */
    private String cacheRoot;
    /**
     * Width of the first row measured in getView; stays 0 until a row has been bound.
     */
    private int itemWidth = 0;

    public PacsSmallPicAdapter(List<PACSSmallPicBean> data, Context context, int selectId) {
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
        this.selectedIndex = selectId;
        this.cacheRoot = FocusPatientCache.getFocusPatientSno();
    }

    /**
     * Returns 0 before getView has run at least once.
     */
    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * Replaces the list and redraws all rows; the report row at position 0 stays regardless.
     */
    public void setItems(List<PACSSmallPicBean> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Takes a list position, not a bean index; redraws so the divider colours move to the new row.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the report entry that always sits at position 0.
        int count = items == null ? 0 : items.size();
        return count + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifts by one to skip the report row, which has no bean and yields null.
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_pacs_smallpic, parent, false);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_img_iscanplay);
            holder.aiIcon = (ImageView) convertView.findViewById(R.id.iv_img_is_ai);
            holder.divider = convertView.findViewById(R.id.v_pacs_smallpic_line);
            holder.seriesNo = (TextView) convertView.findViewById(R.id.tv_smallpic_SerieNo);
            holder.imageNo = (TextView) convertView.findViewById(R.id.tv_smallpic_ImageNo);
            holder.description = (TextView) convertView.findViewById(R.id.tv_smallpic_Imagedesc);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_small_pic);
            holder.progressText = (TextView) convertView.findViewById(R.id.tv_smallpic_progress);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Reset on every bind because a recycled view may still carry FIT_XY from a thumbnail row.
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);

        if (position == 0) {
            holder.thumbnail.setImageResource(R.drawable.report);
            // Clearing the tag makes any pending bitmap callback, which compares the tag with its
            // path, skip this view.
            holder.thumbnail.setTag(null);
            holder.seriesNo.setText(CommonUtil.getStringRes(R.string.pacs_report_str));
            holder.description.setVisibility(View.GONE);
            holder.imageNo.setVisibility(View.GONE);

            holder.playIcon.setVisibility(View.GONE);
            holder.aiIcon.setVisibility(View.GONE);
        } else {

            // Placeholder first, then the tag is set to this bean's path so only a load for the
            // same path can replace it.
            PACSSmallPicBean bean = items.get(position - 1);
            holder.thumbnail.setImageResource(R.drawable.friends_sends_pictures_no);
            final String localPath = bean.getLocalPATH();
            holder.thumbnail.setTag(localPath);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

            holder.seriesNo.setVisibility(View.VISIBLE);
            holder.seriesNo.setText("Se:" + bean.getSerieName());

            if (!CommonUtil.isEmpty(bean.getstrSeriedEsc())) {
                holder.description.setText("" + bean.getstrSeriedEsc());
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
            // The image number is shown only in display mode 2.
            if (bean.getDisplayMode() == 2) {
                holder.imageNo.setVisibility(View.VISIBLE);
                holder.imageNo.setText("Im:" + bean.getImageNo());
            } else {
                holder.imageNo.setVisibility(View.GONE);
            }
            if (bean.isPlay()) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setAlpha(0.5f);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

            // Only TCP beans get a thumbnail load; other protocols keep the placeholder.
            if (bean.getProtocol().equals("TCP")) {
                loadThumbnail(bean, holder.thumbnail);
            }
            //下载进度
            holder.progressText.setTag(position);

            // The AI badge shows when the bean has any marks or is flagged as new AI.
            int markSize = bean.getMarkList().size();
            boolean isShowAI = markSize > 0 || bean.isNewAI();
            holder.aiIcon.setVisibility(isShowAI ? View.VISIBLE : View.GONE);
        }

        // Compares list positions, so the report row is the highlighted one when selectedIndex is
        // 0.
        if (position == selectedIndex) {
            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.common_bg_gray));
        } else {
            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.black));
        }

        // Measured only once, with unconstrained specs, from whichever row is bound first; later
        // rows reuse that width.
        if (itemWidth <= 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            convertView.measure(widthMeasureSpec, heightMeasureSpec);
            itemWidth = convertView.getMeasuredWidth();
        }
        return convertView;
    }

    private void loadThumbnail(PACSSmallPicBean bean, final ImageView imageView) {
        String requestID = System.currentTimeMillis() + "";
        final String studyID = bean.getStudyID();
        final String sguidName = bean.getSGUIDName();
        final String localPath = bean.getLocalPATH();
        final int instanceNo = bean.getInstanceNo();
        File file = new File(localPath);
        // A missing file, or one of zero or one byte, is fetched again before decoding.
        if (!file.exists() || file.length() <= 1) {
            AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {

                @Override
                protected Integer doInBackground(String... params) {
                    // Runs off the main thread; onPostExecute treats a returned 0 as a file ready
                    // to decode.
                    return CdsRequester.downloadSmallFile(studyID, sguidName, instanceNo, localPath);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (result == 0) {
                        BitmapLoader.getInstance().loadBitmap(localPath, new BitmapLoader.OnBitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, String imageID) {
                                // The view may have been rebound to another row during the decode,
                                // so it is drawn only if it still expects this path.
                                if (localPath.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                        // Builds the DiskCache key from the cache root up to the file's folder:
                        // for /data/SNO/ser1/img.dcm with cacheRoot SNO, begin points at "SNO/"
                        // and end at the last separator, giving SNO/ser1.
                        String prefix = cacheRoot + File.separator;
                        int cacheRootBeginIndex = localPath.indexOf(prefix);
                        int cacheRootEndIndex = localPath.lastIndexOf(File.separator);
                        // Registers the image only when the cache-root prefix is found and the
                        // last separator comes after its start.
                        if (cacheRootBeginIndex >= 0 && cacheRootEndIndex > cacheRootBeginIndex) {
                            DiskCache.addImage(
                                    localPath.substring(cacheRootBeginIndex, cacheRootEndIndex),
                                    localPath, true, false);
                        }
                    }
                }
            };

            // doInBackground reads the captured fields, so the string argument plays no part.
            task.execute("");
        } else {
            // The file is already present: decode straight away with the same check on the view's
            // tag.
            BitmapLoader.getInstance().loadBitmap(localPath, new BitmapLoader.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String imageID) {
                    if (localPath.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ItemHolder {
        ImageView playIcon;          //视频
        ImageView aiIcon;            //ai
        View divider;                //item下方横线
        TextView seriesNo;           //上方左侧标题，序列标识
        TextView imageNo;            //上边右侧，图片编号
        TextView description;        //下边左侧，序列说明
        ImageView thumbnail;         //左侧缩略图
        TextView progressText;        //下载进度
    }
}
