/*
 * Static helpers for the UI layer: null-tolerant setters for text widgets, JPEG compression of a
 * bitmap, fixed ListView heights, building a status-bar notification from an offline push, Glide
 * image loading, ratio and scale arithmetic, thinning of doodle points, and lookup of the app icon
 * from manifest metadata. For a push, handlePushNotification picks the title and nickname and
 * passes the raw text to parsePushContent for a readable summary. It then hands both to
 * showNotification, which takes its small icon from getAppIconResId. The Glide helpers all load
 * through the application instance, and all of them except loadImageResource first expand the
 * address with CommonUtil.toFullImageUrl.
 */
package com.elviro.annetconsultation.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.DrawPoint;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DensityUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.TIMConversationType;
import com.tencent.TIMOfflinePushNotification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UiHelper {

    /**
     * 设置Button显示内容
     * @param button           文本对象
     * @param buttonText       文本值
     */
    public static void setButtonText(Button button, Object buttonText) {
        if (button != null) {
            if (buttonText instanceof String)
                button.setText ((String) buttonText);
            else if (buttonText instanceof Integer)
                button.setText (buttonText.toString ());
        }
    }

    /**
     * 设置TextView显示内容
     * @param textView    文本对象
     * @param textValue   文本值
     */
    public static void setTextViewValue(TextView textView, Object textValue) {
        if (textView != null) {
            if (textValue == null) {
                textView.setText ("");
            } else if (textValue instanceof String) {
                textView.setText (textValue.toString ());
            } else if (textValue instanceof Integer) {
                textView.setText (textValue + "");
            } else if (textValue instanceof Spanned) {
                textView.setText ((Spanned) textValue);
            }
        }
    }

    /**
     * 设置EditText显示内容
     * @param editText    文本对象
     * @param textValue   文本值
     */
    public static void setEditTextValue(EditText editText, Object textValue) {
        if (editText != null) {
            if (textValue == null) {
                editText.setText ("");
            } else if (textValue instanceof String) {
                editText.setText (textValue.toString ());
            } else if (textValue instanceof Integer) {
                editText.setText (textValue + "");
            } else if (textValue instanceof Spanned) {
                editText.setText ((Spanned) textValue);
            }
        }
    }

    /**
     * bitmap压缩
     * @param image   压缩前的图片
     * @return        压缩之后的图片
     */
    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        image.compress (Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray ().length / 1024 > 100 && options >= 0) {
            baos.reset ();// 重置baos即清空baos
            image.compress (Bitmap.CompressFormat.JPEG, options, baos); //这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream (baos.toByteArray ());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap newBm = BitmapFactory.decodeStream (isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return newBm;
    }

    /**
     * 设置ListView高度（比条目数多算一项）
     * @param context  appliaction对象
     * @param listView listview 对象
     * @param extra    每项的高度(dp)
     */
    public static void setListViewHeightWithExtra(Context context, ListView listView, int extra) {
        if (listView == null) return;

        ListAdapter adapter = listView.getAdapter ();
        if (adapter == null) return;

        int count = adapter.getCount ();
        if (count < 1) return;

        float dpToPx = DimenUtil.dpToPx (context, extra);
        int height = (int) dpToPx;
        count++;
        ViewGroup.LayoutParams params = listView.getLayoutParams ();
        params.height = (int) (count * dpToPx);
        listView.setLayoutParams (params);
    }

    /**
     * 设置ListView高度
     * @param context  appliaction对象
     * @param listView listview 对象
     * @param extra    每项的高度(dp)
     */
    public static void setListViewHeight(Context context, ListView listView, int extra) {
        if (listView == null) return;

        ListAdapter adapter = listView.getAdapter ();
        if (adapter == null) return;

        int count = adapter.getCount ();
        if (count < 1) return;

        float dpToPx = DimenUtil.dpToPx (context, extra);
        int height = (int) dpToPx;
        ViewGroup.LayoutParams params = listView.getLayoutParams ();
        params.height = (int) (count * dpToPx);
        listView.setLayoutParams (params);
    }

    /**
     * 往线性布局里面添加数据
     * @param linearLayout 设置的线性布局对象
     * @param adapter  适配器
     */
    public static void addAdapterViews(LinearLayout linearLayout, Adapter adapter) {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount (); i++) {
                View child = adapter.getView (i, null, null);
                linearLayout.addView (child);
            }
        }
    }

    /**
     * 处理接收推送消息
     * @param application        app应用对象
     * @param pushNotification   接收推送消息
     * @param unreadCount        未读消息数
     */
    public static void handlePushNotification(CCPApplication application, TIMOfflinePushNotification pushNotification, int unreadCount) {
        String id = pushNotification.getConversationId ();
        String identifier = pushNotification.getSenderIdentifier ();
        String nickName = pushNotification.getSenderNickName ();
        String sender = pushNotification.getTitle ();
        String pushMessage = pushNotification.getContent ();

        if (CommonUtil.getStringRes (R.string.annet_push_id).equals (identifier)) {//平台推送消息
            showNotification (application, id, "示例平台", "您有一条新的推送消息", unreadCount);
        } else {//腾讯推送
            TIMConversationType conversationType = pushNotification.getConversationType ();
            // 仅用于解析推送内容，通知标题仍使用原标题
            String contentSender = sender;
            if (TIMConversationType.C2C.equals (conversationType) && !CommonUtil.isEmpty (id)) {//单聊显示昵称
                nickName = CacheDaoManager.getInstance ().getFriendDao ().getUserBaseInfoByUserId (id).getName ();
                if (CommonUtil.isEmpty (nickName)) nickName = id;
            } else if (TIMConversationType.Group.equals (conversationType)) {//会诊组消息
                if (sender.startsWith ("$consultation$"))
                    contentSender = "会诊消息";
            }
            showNotification (application, id, sender, parsePushContent (pushMessage, nickName, contentSender), unreadCount);
        }
    }

    /**
     * 解析推送消息
     * @param content      推送消息内容
     * @param nickName     用户昵称
     * @param sender       发送者
     * @return             解析后的推送内容
     */
    private static String parsePushContent(String content, String nickName, String sender) {
        String pushContent = "";
        String s = "[自定义消息]";
        if (content.contains (s)) {//自定义消息解析
            try {
                if (content.contains (nickName)) {
                    // Strips a "nickname:" prefix so that only the marker and the payload remain.
                    content = content.replace (nickName + ":", " ").trim ();
                } else if (content.contains ("MedicalRecord")) {
                    return "病历消息";
                }
                content = content.replace (s, " ").trim ();

                // After trimming, two or more space-separated parts count as an audio or video
                // message. For example, "Bob:[自定义消息] 30.1 120.2" with nickname Bob becomes "30.1
                // 120.2", which splits into two parts.
                if (content.contains (" ")) {
                    String[] split = content.split (" ");
                    if (split.length >= 2) {
                        pushContent = "音视频消息";
                        String latitude = split[0];
                        String longitude = split[1];
                    }
                } else {
                    // Without spaces the text is classified by the sender label: a consultation
                    // sender gives the invitation text, a referral sender gives the text itself,
                    // and any other sender gives "新消息".
                    if (sender.contains ("会诊")) {
                        pushContent = "您收到一条会诊邀请信息";
                    } else if (sender.contains ("转诊")) {
                        pushContent = content;
                    } else {
                        pushContent = "新消息";
                    }
                }
            } catch (Exception e) {
                pushContent = "新消息";
            }
        } else {
            if (content.contains ("TencentVideoOrAudio") || content.contains ("ConsultationVideoOrAudio")) {
                pushContent = "音视频消息";
            } else if (content.contains ("MedicalRecord")) {
                pushContent = "您收到一条转诊信息";
            } else {
                pushContent = content;
            }
        }
        return pushContent;
    }

    /**
     * 显示通知栏Notification
     * @param app          app对象
     * @param id           从哪里发来的通知
     * @param sender       发送者标题
     * @param pushContent  通知的内容
     * @param unreadCount  未读消息数
     */
    public static void showNotification(CCPApplication app, String id, String sender, String pushContent, int unreadCount) {
        NotificationManager manager = (NotificationManager) app.getSystemService (Context.NOTIFICATION_SERVICE);
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder (app);
        Intent startApp = app.getPackageManager ().getLaunchIntentForPackage (app.getPackageName ());
        //设置标题
        builder.setContentTitle (sender);
        //设置通知里面的内容
        builder.setContentText (pushContent);
        //设置状态栏的通知图标
        builder.setSmallIcon (getAppIconResId ());
        //设置滚动文字
        builder.setTicker ("收到一条新消息");
        //点击通知时自动消失
        builder.setAutoCancel (true);
        //通知产生的时间，会在通知信息里显示
        builder.setWhen (System.currentTimeMillis ());
        //设置默认振动
        builder.setDefaults (Notification.DEFAULT_VIBRATE);
        //点击通知直接启动应用
        PendingIntent pendingIntent = PendingIntent.getActivity (app, (int) SystemClock.uptimeMillis (), startApp, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent (pendingIntent);
        builder.setNumber (unreadCount);
        notification = builder.build ();
        if (manager != null) {
            manager.notify (0, notification);
        }
    }

    /**
     * 设置字体颜色
     * @param target 文本对象
     * @param colorId 颜色id
     */
    public static void setTextColorRes(TextView target, int colorId) {
        if (target != null) {
            CCPApplication app = CCPApplication.getInstance ();
            Resources resources = app.getResources ();
            if (resources != null) {
                ColorStateList stateList = resources.getColorStateList (colorId);
                if (stateList != null) {
                    target.setTextColor (stateList);
                }
            }
        }
    }

    /**
     * glide根据占位图片展示
     * @param url            图片地址
     * @param target    图片对象
     * @param placeHolder 占位图片
     */
    public static void loadImageWithPlaceholder(String url, ImageView target, int placeHolder) {
        RequestOptions options = new RequestOptions ().placeholder (placeHolder);
        loadImageWithOptions (url, target, options);
    }

    /**
     * glide显示图片资源
     * @param target    图片对象
     * @param source    图片资源
     */
    public static void loadImageResource(ImageView target, int source) {
        Glide.with (CCPApplication.getInstance ())
                .load (source)
                .into (target);
    }

    /**
     * glide根据设置参数加载图片
     * @param target         图片对象
     * @param url            图片地址
     * @param options        选项参数
     */
    public static void loadImageWithOptions(String url, ImageView target, RequestOptions options) {
        if (target != null) {
            Glide.with (CCPApplication.getInstance ())
                    .load (CommonUtil.toFullImageUrl (url))
                    .apply (options)
                    .into (target);
        }
    }

    /**
     * glide加载图片
     * @param url            图片地址
     * @param target    图片对象
     */
    public static void loadImage(String url, ImageView target) {
        RequestOptions options = new RequestOptions ();
        loadImageWithOptions (url, target, options);
    }

    /**
     * glide根据占位图片展示
     * @param url            图片地址
     * @param target    图片对象
     * @param placeHolder 占位图片
     * @param callback       图片加载回调
     */
    public static void loadImageWithCallback(String url, ImageView target, int placeHolder, final ResultCallback callback) {
        Glide.with (CCPApplication.getInstance ())
                .load (CommonUtil.toFullImageUrl (url))
                .apply (new RequestOptions ().placeholder (placeHolder))
                .listener (new RequestListener<Drawable> () {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            Logger.logException (e);
                            callback.onMessage (e.getMessage ());
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onResult (resource);
                        return false;
                    }
                })
                .into (target);
    }

    /**
     * glide显示图片加载进度
     * @param progressBar  进度条
     * @param target    图片对象
     * @param url          图片地址
     */
    public static void loadImageWithProgress(final ProgressBar progressBar, final ImageView target, String url) {
        progressBar.setVisibility (View.VISIBLE);
        Glide.with (CCPApplication.getInstance ())
                .load (CommonUtil.toFullImageUrl (url))
                .listener (new RequestListener<Drawable> () {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> drawableTarget, boolean isFirstResource) {
                        progressBar.setVisibility (View.GONE);
                        Logger.logException (e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> drawableTarget, DataSource dataSource, boolean isFirstResource) {
                        target.setImageDrawable (resource);
                        progressBar.setVisibility (View.GONE);
                        return false;
                    }
                })
                .into (target);
    }

    /**
     * 根据比例设置view高度
     * @param target      设置的view
     * @param denominator 分母
     * @param molecule    分子
     */
    public static void setViewHeightByRatio(View target, int denominator, int molecule) {
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams ();
        layoutParams.height = ((DensityUtil.getScreenHeight (CCPApplication.getInstance ().getApplicationContext ())) * molecule) / denominator;
        target.setLayoutParams (layoutParams);
    }

    /**
     * 设置床位名称
     * @param tvBedName 床位名称textView对象
     * @param bedName   床位名称值
     */
    public static void setBedNameText(TextView tvBedName, String bedName) {
        Object value = bedName;
        if (!CommonUtil.isEmpty (bedName) && !bedName.contains (CommonUtil.getStringRes (R.string.patient_bed_name)))
            value = bedName + CommonUtil.getStringRes (R.string.patient_bed_name);
        UiHelper.setTextViewValue (tvBedName, value);
    }

    /**
     * 在两个矩形之间求出缩放比例
     * @param weight       原始宽度
     * @param height       原始高度
     * @param dstWidth     目标宽度
     * @param dstHeight    目标高度
     * @return             缩放比例
     */
    public static float computeScale(float weight, float height, float dstWidth, float dstHeight) {
        return (weight / height > dstWidth / dstHeight) ? dstWidth / weight : dstHeight / height;
    }


    /**
     * 抽象压缩涂鸦数据
     * @param points  数据点集合
     */
    public static List<DrawPoint> simplifyPoints(List<DrawPoint> points) {
        List<DrawPoint> pointList = new ArrayList<> ();
        pointList.add (points.get (0));
        for (int i = 0; i < points.size (); i++) {
            DrawPoint point = points.get (i);
            float x = point.getX ();
            float y = point.getY ();
            DrawPoint lastPoint = pointList.get (pointList.size () - 1);
            double distance = distance (x, y, lastPoint.getX (), lastPoint.getY ());
            if (distance > 10) {
                pointList.add (point);
            }
        }

        Logger.logInfo ("抽象压缩涂鸦数据点比例为：" + (float) pointList.size () / points.size ());

        return pointList;
    }

    /**
     * 抽象压缩涂鸦数据-->计算两点之间的距离,勾股定理
     * @param x1    点x坐标
     * @param y1    点y坐标
     * @param x2    点x坐标
     * @param y2    点y坐标
     * @return      返回距离
     */
    private static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt (Math.pow ((x1 - x2), 2) + Math.pow ((y1 - y2), 2));
    }

    /**
     * 获取随程序设置图标
     */
    public static int getAppIconResId() {
        int resId = R.drawable.annet_icon;

        CCPApplication app = CCPApplication.getInstance ();
        if (app == null) {
            Logger.logInfo ("App对象CCPApplication不能为空！");
            return resId;
        }

        PackageManager packageManager = app.getPackageManager ();
        if (packageManager == null) {
            Logger.logInfo ("包管理器packageManager不能为空！");
            return resId;
        }

        String packageName = app.getPackageName ();
        if (CommonUtil.isEmpty (packageName)) {
            Logger.logInfo ("包名packageName不能为空！");
            return resId;
        }

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo (packageName, PackageManager.GET_META_DATA);
            resId = applicationInfo.metaData.getInt ("annet_icon");
            Logger.logInfo ("区分显示程序图标：" + resId);
        } catch (Exception e) {
            Logger.logException (e);
        }

        return resId;
    }

    /**
     * Uses the same metadata lookup as getAppIconResId but sets the result on the view directly.
     * It has no fallback drawable, so any failure leaves the current image in place.
     */
    public static void setAppIcon(ImageView target) {
        if (target == null) {
            Logger.logInfo ("显示App图标对象不能为空！");
            return;
        }

        CCPApplication app = CCPApplication.getInstance ();
        if (app == null) {
            Logger.logInfo ("App对象CCPApplication不能为空！");
            return;
        }

        PackageManager packageManager = app.getPackageManager ();
        if (packageManager == null) {
            Logger.logInfo ("包管理器packageManager不能为空！");
            return;
        }

        String packageName = app.getPackageName ();
        if (CommonUtil.isEmpty (packageName)) {
            Logger.logInfo ("包名packageName不能为空！");
            return;
        }

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo (packageName, PackageManager.GET_META_DATA);
            int resId = applicationInfo.metaData.getInt ("annet_icon");
            target.setImageResource (resId);
        } catch (Exception e) {
            Logger.logException (e);
        }
    }
}
