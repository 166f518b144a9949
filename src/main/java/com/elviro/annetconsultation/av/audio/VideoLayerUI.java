/*
 * Shows the video of a consultation's members in four GL video slots drawn into a GLRootView taken
 * from the parent view, and adds a 1x1 overlay SurfaceView whose holder goes to the AV session
 * context with the renderer manager. setVideoVisible shows or hides the main video, and
 * setSmallVideoLayout does the same for small videos: each finds a slot by identifier and source
 * type or claims a free one, binds a renderer, labels it with the member's name and records the
 * slot in mainVideoIndex or smallVideoIndex. onMemberChange matches the slots to the session's
 * member lists and asks AVEndpoint for remote video views. layoutVideoViews places the slots: the
 * single type uses a full-size slot 0 with slot 1 on top, and other types use a 2x2 grid. destroy
 * must be the last call, because it clears context, rootView and videoViews, which the other
 * methods depend on.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.av.MemberInfo;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.gesturedetectors.MoveGestureDetector;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.opengl.ui.GLView;
import com.tencent.av.opengl.ui.GLViewGroup;
import com.tencent.av.opengl.utils.Utils;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;
import com.tencent.av.utils.QLog;

import java.util.ArrayList;

public class VideoLayerUI extends GLViewGroup {
    static int instanceCount = 0;
    /**
     * Compared with "AV_SINGLE_TYPE" in layout, slot claiming and touch handling; any other value
     * selects the four-slot grid behaviour.
     */
    private String videoType = "";
    /**
     * Holds the last visible argument given to setVideoVisible, stored even when no slot was
     * found.
     */
    boolean enabled = false;
    Context context = null;
    GraphicRendererMgr rendererMgr = null;
    View parentView = null;
    /**
     * Added to the small-view top offset when layoutVideoViews places slot 1 outside multi-video
     * mode.
     */
    int extraOffsetY = 0;
    int layoutMode = 0;
    GLRootView rootView = null;
    /**
     * Four slots created by initGlView: slot 0 is the main or full-size slot and slots 1 to 3 are
     * small ones; each index is tied to a fixed layout position, and destroy sets the array to
     * null.
     */
    MemberVideoView[] videoViews = null;
    /**
     * Reset to 0 by setRotation when the remainder modulo 90 of the new rotation differs from the
     * old one.
     */
    int rotationOffset = 0;
    int focusIndex = -1;

    GLView.OnTouchListener touchListener = null;
    private QavsdkControl control;
    GestureDetector gestureDetector = null;
    MoveGestureDetector moveDetector = null;
    ScaleGestureDetector scaleDetector = null;
    /**
     * Slot indices now holding the main and the small video, -1 when none; switchVideo swaps the
     * two values.
     */
    private int mainVideoIndex = -1;
    private int smallVideoIndex = -1;
    /**
     * Last identifier passed to setSmallVideoLayout with bShow true.
     */
    private String previewId = "";
    /**
     * Fixed once in the constructor from the mic state; it chooses the grid layout and controls
     * whether setSmallVideoLayout first hides the previous small slot.
     */
    private boolean multiVideoSupported = false;

    /**
     * Parallel arrays: entry i of the identifier list goes with the view spec at entry i, and both
     * are passed together to AVEndpoint.requestViewList.
     */
    private String[] mRequestIdentifierList = new String[4];  //　申请的视频列表　请求视频的唯一标识符，设置一个最大值为４
    private AVView[] mRequestViewList = new AVView[4];  // 请求视频数据的形式，长宽等
    /**
     * Number of valid leading entries in the two request arrays; removeRequest lowers it by one
     * for each entry it removes.
     */
    private int requestCount = 0;

    private SurfaceView cameraSurface = null;
    /**
     * Shared by the SurfaceView built in the constructor and the one built in initCameraPreview,
     * so either surface's events land here.
     */
    private SurfaceHolder.Callback surfaceCallback = new
            SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Receivers hear of the new surface before the mic and the renderer binding
                    // are set up below.
                    context.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_SURFACE_CREATED"));

                    surfaceReady = true;
                    // Once a surface exists, enables the mic, marks the surface as created in the
                    // settings and gives the AV context this holder, the one whose surface was
                    // actually created.
                    QavsdkControl qavsdkControl = ((CCPApplication) context).getAvSession();
                    qavsdkControl.getAvContext().getAudioCtrl().enableMic(true);
                    qavsdkControl.getSettings().setSurfaceCreated(true);
                    qavsdkControl.getAvContext().setRenderMgrAndHolder(rendererMgr, holder);
                    Log.e("memoryLeak", "memoryLeak surfaceCreated");
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                           int height) {
                    // Returns when the holder has no surface yet, so the fixed size is only set on
                    // a live surface.
                    if (holder.getSurface() == null) {
                        return;
                    }
                    // Pins the surface buffer to the size just reported.
                    holder.setFixedSize(width, height);
                    Log.e("memoryLeak", "memoryLeak surfaceChanged");
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.e("memoryLeak", "memoryLeak surfaceDestroyed");
                }
            };
    int rotation = 0;
    /**
     * Reapplied by resume, so children get back their orientation after the GL root resumes.
     */
    int currentRotation = 0;
    boolean surfaceReady = false;
    int position = 1;
    boolean initialized = false;

    /**
     * Order matters: rendererMgr must exist before initGlView, because every slot receives it, and
     * parentView must be set, because initGlView looks up the GL root view through it.
     */
    public VideoLayerUI(Context context, View parentView, String videoType) {
        super();
        this.videoType = videoType;
        this.context = context;
        this.parentView = parentView;
        rendererMgr = new GraphicRendererMgr();//渲染的管理类
        initGlView();
        cameraSurface = new SurfaceView(this.context);
        SurfaceHolder holder = cameraSurface.getHolder();
        // Gives the AV context this first holder at once; surfaceCreated later gives it again the
        // holder of whichever surface is created.
        holder.addCallback(surfaceCallback);//为surfaceView添加一个回调监听接口
        ((CCPApplication) this.context).getAvSession().getAvContext()
                .setRenderMgrAndHolder(rendererMgr, holder);
        // Builds a second SurfaceView, stores it in cameraSurface and adds it to the window
        // manager.
        initCameraPreview();//设置摄像头预览
        // Runs before any layout pass, so the first call to layoutVideoViews already knows which
        // layout to use.
        initMultiVideoSupport();//初始化多路视频的支持
    }

    public String getVideoType() {
        return videoType;
    }



    /**
     * Multi-video mode is on only if the session exists and its mic is on at construction time;
     * this class does not check it again later.
     */
    private void initMultiVideoSupport() {
        QavsdkControl qavsdkControl = ((CCPApplication) context).getAvSession();
        if (qavsdkControl != null) {
            if (qavsdkControl.isMicEnabled()) {
                multiVideoSupported = true;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every layout pass places all slots again from the current width and height.
        layoutVideoViews(false);
    }

    /**
     * Resumes GL rendering, then reapplies currentRotation to every child.
     */
    public void resume() {
        if (rootView != null) {
            rootView.onResume();
        }
        setRotation(currentRotation);
    }

    public void pause() {
        if (rootView != null)
        {
            rootView.onPause();
        }
    }

    /**
     * removeCameraView needs context to get the window manager, so it runs before context is
     * cleared; each slot is then released, its render cleared and the slot dropped, and all GL and
     * gesture references are released.
     */
    public void destroy() {
        Log.e("memoryLeak", "memoryLeak AVUIControl onDestroy");
        removeCameraView();
        context = null;
        parentView = null;
        // Children are detached from the group before their renderers are released below.
        removeAllView();
        for (int i = 0; i < videoViews.length; i++) {
            videoViews[i].release();
            videoViews[i].clearRender();
            videoViews[i] = null;
        }
        rootView.setOnTouchListener(null);
        rootView.setContentPane(null);
        touchListener = null;
        gestureDetector = null;
        moveDetector = null;
        scaleDetector = null;
        rendererMgr = null;
        rootView = null;
        videoViews = null;
    }

    /**
     * Returns false after destroy or on GL version 1, and true otherwise. Showing reuses a visible
     * slot bound to the identifier with source type 1, or claims a slot; hiding hides that slot
     * and clears the main index.
     */
    public boolean setVideoVisible(boolean visible, boolean smallVisible, String identifier) {//开关主视频的方法
        if (context == null) {
            return false;
        }

        int glVersion = Utils.getGLVersion(this.context);
        if (glVersion == 1) {
            return false;
        }

        if (visible) {
            MemberVideoView mVideoView = null;
            // This local shadows the field; the field changes only when a new slot is claimed
            // below.
            int mainVideoIndex = findViewIndex(identifier, 1);
            if (mainVideoIndex < 0) {

                if ("AV_SINGLE_TYPE".equals(videoType)) {
                    // The single type takes the first free slot from 0, e.g. 0 when slot 0 has no
                    // identifier or is hidden, and -1 when all four are in use.
                    mainVideoIndex = findFreeViewIndex(0);
                } else {
                    // Other types always bind slot 0, even when another identifier already
                    // occupies it.
                    mainVideoIndex = 0;
                }
                if (mainVideoIndex >= 0) {
                    mVideoView = videoViews[mainVideoIndex];
                    Logger.logInfo("设置画面：" + mainVideoIndex + "||ID:" + identifier);
                    mVideoView.setRender(identifier, 1);
                    setMemberLabel(identifier, mVideoView);
                    this.mainVideoIndex = mainVideoIndex;
                }
            } else {
                mVideoView = videoViews[mainVideoIndex];
            }
            if (mVideoView != null) {
                // The slot is shown with small visibility on and large visibility off.
                mVideoView.setEnable(false);
                mVideoView.setLargeVisible(false);
                mVideoView.setSmallVisible(true);
                mVideoView.setVisibility(0);
            }
        } else if (visible == false) {
            int index = findViewIndex(identifier, 1);
            if (index >= 0) {
                hideVideoView(index);
                mainVideoIndex = -1;
            }
        }
        enabled = visible;
        return true;
    }

    @Override
    public void setRotation(final int rot_) {
        if (context == null)
            return;
        if (rot_ % 90 != rotation % 90) {
            rotationOffset = 0;
        }
        int rot = rot_;
        rotation = rot_;
        currentRotation = rot;

        QavsdkControl qavsdkControl = ((CCPApplication) context).getAvSession();
        if (qavsdkControl != null && qavsdkControl.getSettings() != null) {
            // Saves the rotation in the session settings when they exist.
            qavsdkControl.getSettings().setRotation(rot_);
        }

        // Only 0, 90, 180 and 270 reach the children; any other value is stored above while
        // children keep their previous rotation.
        switch (rot) {
            case 0:
                for (int i = 0; i < getChildCount(); i++) {
                    GLView child = getChild(i);
                    if (child != null) {
                        child.setRotation(0);
                    }
                }
                break;
            case 90:
                for (int i = 0; i < getChildCount(); i++) {
                    GLView child = getChild(i);
                    if (child != null) {
                        child.setRotation(90);
                    }
                }
                break;
            case 180:
                for (int i = 0; i < getChildCount(); i++) {
                    GLView child = getChild(i);
                    if (child != null) {
                        child.setRotation(180);
                    }
                }
                break;
            case 270:
                for (int i = 0; i < getChildCount(); i++) {
                    GLView child = getChild(i);
                    if (child != null) {
                        child.setRotation(270);
                    }
                }
                break;
        }
    }

    /**
     * Builds the label as org name, two spaces and name. The last member whose user id matches
     * wins, and inside the loop the consultation's own user check overrides it on each pass; an
     * empty identifier, no consultation or no members gives an empty label.
     */
    public void setMemberLabel(String identifier, MemberVideoView view) {
        view.setVisibility(0);
        String viewTv = "";
        if (!CommonUtil.isEmpty(identifier)) {
            // Stores the session in the control field as a side effect.
            control = ((CCPApplication) context.getApplicationContext()).getAvSession();
            Consultation consultation = control.getConsultation();
            if (consultation != null) {
                for (ConsultationMember member : consultation.getMembers()) {
                    viewTv = member.getUserId().equals(identifier) ? member.getOrgName() + "  " + member.getName() : viewTv;
                    viewTv = consultation.getUserId().equals(identifier) ? consultation.getOrgName() + "  " + consultation.getName() : viewTv;
                }
            }
        }
        // Label drawn at text size 40 in the common white colour resource.
        view.setText(viewTv, 40.0F, context.getResources().getColor(R.color.common_bg_white));//设置View是显示什么文字

        Logger.logInfo("音视频View设置文字：" + view.getIdentifier() + "设置文字：" + viewTv);
        if (QLog.isColorLevel()) {

        }
    }

    /**
     * 寻找空闲的视频画面
     */
    int findFreeViewIndex(int start) {
        // Returns the first slot from start whose identifier is null or whose visibility is 1, and
        // -1 if none; e.g. with start 1, slot 1 visible and slot 2 hidden, the result is 2.
        int freeIndex = -1;
        for (int i = start; i < videoViews.length; i++) {
            MemberVideoView view = videoViews[i];
            if (view.getIdentifier() == null || view.getVisibility() == 1) {
                freeIndex = i;
                break;
            }
        }
        return freeIndex;
    }


    /**
     * 查询View
     */
    int findViewIndex(String identifier, int videoType) {
        // A slot matches only if identifier, source type and visibility 0 all match; a null
        // identifier gives -1, and hidden slots are never returned, so callers then claim a free
        // slot.
        int targetViewIndex = -1;
        if (identifier != null) {
            for (int i = 0; i < videoViews.length; i++) {
                MemberVideoView view = videoViews[i];
                if (identifier.equals(view.getIdentifier())) {//如果id一样
                    if (view.getVideoSrcType() == videoType) {
                        if (view.getVisibility() == 0) {
                            targetViewIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        return targetViewIndex;
    }


    /**
     * 布局视频画面
     */

    void layoutVideoViews(boolean virtical) {
        if (QLog.isColorLevel()) {
            QLog.d("VideoLayerUI", 0, "layoutVideoView virtical: " + virtical);
        }

        if (context == null) {
            return;
        }
        // Both dimensions come from the width, so the grid covers a square of side width starting
        // at the top.
        int width = getWidth();
        // 画面区域按正方形划分，高度取宽度
        int height = getWidth();
        Log.d("VideoLayerUI", "width: " + getWidth() + "height: " + getHeight());
        int targetWidth = 0;
        int targetHeight = 0;
        int left = context.getResources().getDimensionPixelSize(
                R.dimen.video_small_view_offsetX);
        int top = 0;
        if (layoutMode != 0) {
            top = context.getResources().getDimensionPixelSize(
                    R.dimen.video_small_view_offsetY)
                    + extraOffsetY;

        }
        if (multiVideoSupported)
        {
            if (QLog.isColorLevel()) {
                QLog.d("VideoLayerUI", 0, "SupportMultiVideo");
            }
            if ("AV_SINGLE_TYPE".equals(videoType)) {
                // Single type: slot 0 fills the whole group, and slot 1 sits at the top left,
                // width/2 - width/8 wide and width/2 tall; for a width of 1080 that is 405 by 540.
                int fullWidth = getWidth();
                int fullHeight = getHeight();
                videoViews[0].layout(0, 0, fullWidth, fullHeight);
                videoViews[1].layout(0, 0, (width / 2) - (width / 8), height / 2);
                videoViews[0].setBackgroundColor(0xFFFFFFFF);
                videoViews[1].setBackgroundColor(0xFFFFFFFF);
            } else {
                // Grid over the square: slot 1 top-left, slot 2 top-right, slot 3 bottom-left and
                // slot 0 bottom-right; for a width of 1080 each tile is 540 by 540.
                videoViews[1].layout(0, 0, width / 2, height / 2);
                videoViews[2].layout(width / 2, 0, width, height / 2);
                videoViews[3].layout(0, height / 2, width / 2, height);
                videoViews[0].layout(width / 2, height / 2, width, height);
                videoViews[0].setBackgroundColor(0xFFFFFFFF);
                videoViews[1].setBackgroundColor(0xFFFFFFFF);
                videoViews[2].setBackgroundColor(0xFFFFFFFF);
                videoViews[3].setBackgroundColor(0xFFFFFFFF);
                // Paddings are 2 on outer edges and 1 on inner edges, so with the white background
                // the seam between two tiles (1+1) matches the outer border of 2.
                videoViews[1].setPaddings(2, 2, 1, 1);
                videoViews[2].setPaddings(1, 2, 2, 1);
                videoViews[3].setPaddings(2, 1, 1, 2);
                videoViews[0].setPaddings(1, 1, 2, 2);
            }

        } else {
            // Without multi-video support, slot 0 fills the view and slot 1 is positioned as a
            // small view at the configured offsets.
            videoViews[0].layout(0, 0, getWidth(), getHeight());
            // The small-view size comes from dimension resources, not from the group's size.
            targetWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.video_small_view_width);
            targetHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.video_small_view_height);

            int smallViewLeftOffset = context.getResources().getDimensionPixelSize(
                    R.dimen.video_small_view_offsetX);
            int smallViewTopOffset = context.getResources().getDimensionPixelSize(
                    R.dimen.video_small_view_offsetY) + extraOffsetY;

            // For example, offsets X 10 and Y 20 with extraOffsetY 0 and a size of 160x120 give
            // the rectangle (10, 20, 170, 140).
            videoViews[1].layout(smallViewLeftOffset, smallViewTopOffset, smallViewLeftOffset + targetWidth, smallViewTopOffset + targetHeight);
            videoViews[1].setBackgroundColor(0xFFFFFFFF);
        }
        // Asks the GL root to redraw with the new slot positions.
        invalidate();
    }

    /**
     * Visibility 1 makes the slot free for findFreeViewIndex and invisible to findViewIndex; the
     * render is cleared and all slots are laid out again.
     */
    void hideVideoView(final int index) {
        final MemberVideoView view = videoViews[index];
        view.setVisibility(1);
        view.setHidden(true);
        view.setLargeVisible(false);
        view.setEnable(false);
        view.clearRender();
        layoutVideoViews(false);
    }


    /**
     * Needs parentView to contain av_video_glview; creates slot 0 visible, then slots 3 to 1
     * hidden, so the child order is 0, 3, 2, 1.
     */
    void initGlView() {
        if (QLog.isColorLevel()) {
            QLog.d("VideoLayerUI", 0, "initQQGlView");
        }
        rootView = (GLRootView) parentView.findViewById(R.id.av_video_glview);
        int width, height;
        if ("AV_SINGLE_TYPE".equals(videoType)) {
            width = getWidth();
            height = getHeight();
        } else {
            // Non-single types size the root as a square of side width.
            height = getWidth();
            width = height;
        }
        rootView.layout(0, 0, width, height);
        videoViews = new MemberVideoView[4];

        videoViews[0] = new MemberVideoView(context.getApplicationContext(), rendererMgr);//顶级Video视图
        videoViews[0].setVisibility(0);
        addView(videoViews[0]);


        for (int i = 3; i >= 1; i--) {//其他小的视频视图
            videoViews[i] = new MemberVideoView(context.getApplicationContext(), rendererMgr);
            videoViews[i].setVisibility(1);
            addView(videoViews[i]);
        }
        if ("AV_SINGLE_TYPE".equals(videoType)) {
            // In single mode, a touch on slot 1 swaps it with slot 0; returning false leaves the
            // event unconsumed.
            videoViews[1].setOnTouchListener(new GLView.OnTouchListener() {
                @Override
                public boolean onTouch(GLView view, MotionEvent motionEvent) {
                    switchVideo(1, 0);
                    return false;
                }
            });
        }


        // Makes this group the content that the GL root draws.
        rootView.setContentPane(this);
    }

    /**
     * Adds a 1x1, non-focusable, translucent toast-type window at the top-left corner to hold a
     * surface without taking space in the layout.
     */
    void initCameraPreview() {
        WindowManager mWindowMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.width = 1;
        layout.height = 1;
        layout.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layout.format = PixelFormat.TRANSLUCENT;
        layout.windowAnimations = 0;
        layout.type = WindowManager.LayoutParams.TYPE_TOAST;
        layout.gravity = Gravity.LEFT | Gravity.TOP;
        try {
            cameraSurface = new SurfaceView(context);
            SurfaceHolder holder = cameraSurface.getHolder();
            holder.addCallback(surfaceCallback);//camera
            // Push-buffer type and media-overlay Z order are set before the view is attached to
            // the window.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            cameraSurface.setZOrderMediaOverlay(true);
            mWindowMgr.addView(cameraSurface, layout);
        } catch (IllegalStateException e) {
            // If addView throws IllegalStateException, the existing view's layout is updated
            // instead. Other exceptions are logged.
            mWindowMgr.updateViewLayout(cameraSurface, layout);
        } catch (Exception e) {
            // Any other failure is only logged, and cameraSurface keeps the view that was not
            // attached.
            Log.e("VideoLayerUI", "add camera view fail.", e);
        }
        Log.e("memoryLeak", "memoryLeak initCameraPreview");
    }

    /**
     * cameraSurface is set to null only when removal succeeds; failures are logged only at colour
     * log level.
     */
    void removeCameraView() {
        WindowManager mWindowMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            mWindowMgr.removeView(cameraSurface);
            cameraSurface = null;
        } catch (Exception e) {
            if (QLog.isColorLevel()) {
                QLog.e("VideoLayerUI", 0, "remove camera view fail.", e);
            }
        }
    }

    /**
     * Swaps render binding, enable and visibility flags between two slots. Indices must differ, be
     * in range and both slots must be non-hidden, otherwise nothing changes. The main and small
     * indices are swapped whatever indices were passed: with main 0 and small 1, afterwards main
     * is 1 and small is 0.
     */
    void switchVideo(int index1, int index2) {
        if (QLog.isColorLevel()) {
            QLog.d("VideoLayerUI", 0, "switchVideo index1: " + index1
                    + ", index2: " + index2);
        }
        if (index1 != index2) {
            if (index1 >= 0 && index1 < videoViews.length && index2 >= 0
                    && index2 < videoViews.length) {
                // A hidden slot (visibility 1) blocks the swap and is only logged.
                if (1 != videoViews[index1].getVisibility() && 1 != videoViews[index2].getVisibility()) {
                    String identifier1 = videoViews[index1].getIdentifier();
                    int videotype1 = videoViews[index1].getVideoSrcType();
                    boolean enable1 = videoViews[index1].isEnable();
                    boolean smallvisibile1 = videoViews[index1].isSmallVisible();
                    boolean largevisibility1 = videoViews[index1].isLargeVisible();

                    String identifier2 = videoViews[index2].getIdentifier();
                    int videotype2 = videoViews[index2].getVideoSrcType();
                    boolean enable2 = videoViews[index2].isEnable();
                    boolean smallvisibile2 = videoViews[index2].isSmallVisible();
                    boolean largevisibility2 = videoViews[index2].isLargeVisible();

                    videoViews[index1].setRender(identifier2, videotype2);
                    videoViews[index1].setEnable(enable2);
                    videoViews[index1].setSmallVisible(smallvisibile2);
                    videoViews[index1].setLargeVisible(largevisibility2);

                    videoViews[index2].setRender(identifier1, videotype1);
                    videoViews[index2].setEnable(enable1);
                    videoViews[index2].setSmallVisible(smallvisibile1);
                    videoViews[index2].setLargeVisible(largevisibility1);

                    int oldIndex1 = mainVideoIndex;
                    mainVideoIndex = smallVideoIndex;
                    smallVideoIndex = oldIndex1;
                } else {
                    Log.d("switchVideo", "can not switchVideo");
                }
            }
        }
    }

    /**
     * With bShow false it hides the visible slot that matches identifier and type and clears the
     * small index; otherwise it shows a slot and, in single mode, promotes it to slot 0.
     */
    public void setSmallVideoLayout(boolean bShow, String identifier, int videoType) {
        if (QLog.isColorLevel()) {
            QLog.d("VideoLayerUI", 0, "setSmallVideoViewLayout position: " + position);
        }
        if (context == null) {
            return;
        }
        if (bShow) {

            MemberVideoView mVideoView = null;
            previewId = identifier;
            // This local shadows the field, which still holds the previously recorded small slot
            // for the checks below.
            int smallVideoIndex = findViewIndex(identifier, videoType);

            Log.d("VideoLayerUI", "预设打开摄像头--设置画面：" + smallVideoIndex + "|设置id：" + identifier + "|设置类型：" + videoType + "|");

            //新的小视频提前关闭
            if (this.smallVideoIndex != -1 && !previewId.equals("")) {
                if (!previewId.equals(identifier)) {
                    Log.d("VideoLayerUI", "预设关闭摄像头");
                    hideVideoView(this.smallVideoIndex);
                }
            }

            // Without multi-video there is room for one small video only, so any recorded small
            // slot is hidden first.
            if (!multiVideoSupported) {
                if (this.smallVideoIndex != -1) {
                    hideVideoView(this.smallVideoIndex);
                }
            }

            if (smallVideoIndex < 0) {
                // The search starts at 1, so slot 0 is left for the main video.
                smallVideoIndex = findFreeViewIndex(1);
                Log.d("VideoLayerUI", "INDEX的值：" + smallVideoIndex);
                if (smallVideoIndex >= 0) {
                    mVideoView = videoViews[smallVideoIndex];
                    Log.d("VideoLayerUI", "设置画面：" + smallVideoIndex + "|设置id：" + identifier + "|设置类型：" + videoType + "|");
                    mVideoView.setRender(identifier, videoType);
                    setMemberLabel(identifier, mVideoView);
                    this.smallVideoIndex = smallVideoIndex;
                }
            } else {
                mVideoView = videoViews[smallVideoIndex];
            }
            if (mVideoView != null) {
                mVideoView.setEnable(false);
                mVideoView.setLargeVisible(false);
                // The view is set visible, with large visibility and enable turned off.
                mVideoView.setVisibility(0);

                if ("AV_SINGLE_TYPE".equals(this.videoType)) {
                    // Single mode moves the new remote video into full-size slot 0, e.g. slot 1
                    // gives switchVideo(0, 1), then broadcasts that the wait-for-answer view can
                    // go.
                    if(smallVideoIndex>0) {
                        this.smallVideoIndex = smallVideoIndex;
                        switchVideo(0, smallVideoIndex);
                        Intent gone = new Intent("com.tencent.avsdk.AV_GONE_WAIT_ANSWER");
                        context.sendBroadcast(gone);
                    }
                }
            }
        } else {
            int index = findViewIndex(identifier, videoType);
            if (index >= 0) {
                hideVideoView(index);
                this.smallVideoIndex = -1;
            }
        }
    }

    /**
     * 设置本人画面
     */
    public void setSelfId(String identifier) {
        // Appends "_1" to the identifier, e.g. "abc" becomes "abc_1", and does nothing after
        // destroy.
        if (rendererMgr != null) {
            rendererMgr.setSelfId(identifier + "_1");
        }
    }


    /**
     * 成员变化
     */
    void onMemberChange() {
        // Three passes: refresh the remote view requests, hide screen slots of invited members who
        // stopped sharing, then hide slots whose member or video type is no longer in the room.
        Log.d("VideoLayerUI", "WL_DEBUG 成员变化 start");
        QavsdkControl qavsdkControl = ((CCPApplication) context).getAvSession();


        //更新视频请求
        ArrayList<MemberInfo> videoMemberInfos = qavsdkControl.getVideoMembers();
        // Requests are updated only when at least one member has video.
        if (videoMemberInfos.size() > 0) {
            updateVideoRequests(videoMemberInfos);
        }
        // 刷新本地渲染
        ArrayList<MemberInfo> inviteInfos = qavsdkControl.getInvitedMembers();
        MemberVideoView mVideoView = null;
        int index = -1;
        for (MemberInfo inviteInfo : inviteInfos) {
            index = findViewIndex(inviteInfo.identifier, 2);
            if (index >= 0) {
                Log.d("VideoLayerUI", "WL_DEBUG onMemberChange memberInfo.hasScreenVideo = " + inviteInfo.hasScreenVideo);
                // A screen slot (type 2) is hidden once its invited member has no screen video.
                if (!inviteInfo.hasScreenVideo) {
                    hideVideoView(index);
                }
            }
        }

        ArrayList<MemberInfo> memberInfos = qavsdkControl.getMembers();
        //关闭成员不在现场的GLView
        if (!memberInfos.isEmpty()) {
            for (int i = 0; i < videoViews.length; i++) {
                mVideoView = videoViews[i];
                if (mVideoView != null) {
                    String identifier = mVideoView.getIdentifier();
                    int videoType = mVideoView.getVideoSrcType();
                    // Only slots with an identifier and a nonzero source type are checked.
                    if (!CommonUtil.isEmpty(identifier) && videoType != 0) {
                        boolean isInRoom = false;

                        for (int j = 0; j < memberInfos.size(); j++) {
                            if (CommonUtil.isEmpty(memberInfos.get(j).identifier)) {
                                continue;
                            }

                            // 0：无视频，1：摄像头视频，2：屏幕视频
                            int vType = 0;
                            // Camera video takes precedence. A member sharing both the camera and
                            // the screen counts as type 1, and that member's screen view is
                            // matched through hasScreenVideo.
                            if (memberInfos.get(j).hasCameraVideo) {
                                vType = 1;
                            } else if (memberInfos.get(j).hasScreenVideo) {
                                vType = 2;
                            }
                            //判断本人是否在房间
                            if (identifier.equals(memberInfos.get(j).identifier) && (videoType == vType
                                    || (videoType == 2 && memberInfos.get(j).hasScreenVideo))) {
                                isInRoom = true;
                                break;
                            }
                        }

                        if (!isInRoom) {

                            control = ((CCPApplication) context.getApplicationContext()).getAvSession();
                            if (control != null) {
                                // The local user is recognised by comparing against the room
                                // number returned by the session.
                                String mSelfIdentifier = control.getRoomNum();
                                Log.d("VideoLayerUI", "self identifier : " + mSelfIdentifier);
                                if (mSelfIdentifier != null && mSelfIdentifier.equals(identifier)) {
                                    // The local user's own view is skipped, and later slots are
                                    // still checked in this pass.
                                    continue;
                                }
                            }

                            hideVideoView(i);
                        }
                    }
                }
            }
        } else {
            // An empty member list hides all four slots.
            for (int i = 0; i < videoViews.length; i++) {
                hideVideoView(i);
            }
        }
        Log.d("VideoLayerUI", "WL_DEBUG onMemberChange end");
    }

    /**
     * For each video member: a missing endpoint shows a toast, the local user (room number) is
     * skipped, and others are either closed and requested again or requested from scratch.
     */
    private void updateVideoRequests(ArrayList<MemberInfo> videoMemberInfos) {
        for (int i = 0; i < videoMemberInfos.size(); i++) {
            String identifier = videoMemberInfos.get(i).identifier;
            QavsdkControl qavsdkControl = ((CCPApplication) context).getAvSession();
            AVRoomMulti mAVRoomMulti = (AVRoomMulti) qavsdkControl.getAvRoom();

            if (mAVRoomMulti.getEndpointById(identifier) == null) { //获取用户实体
                Toast.makeText(context, R.string.avendpoint_is_null,
                        Toast.LENGTH_LONG).show();
            } else if (!identifier.equals(qavsdkControl.getRoomNum())) { //把自己过滤掉
                //获取列表中是否存在该成员
                int requestViewIndex = 0;
                boolean requested = false;
                // Scans every stored request for this identifier with camera source type 1.
                for (; requestViewIndex < requestCount; requestViewIndex++) {
                    if (mRequestIdentifierList[requestViewIndex].equals(identifier)
                            && mRequestViewList[requestViewIndex].videoSrcType == 1) {
                        requested = true;
                    }
                }

                //如果获取到了成员的视频，则取消视频，并再申请一次视频
                if (requested) {
                    // Broadcasts a close for the stored entry, removes it, then asks again for the
                    // remaining views or cancels them all when none are left.
                    Intent it = new Intent("com.tencent.avsdk.ACTION_VIDEO_CLOSE");

                    it.putExtra("identifier",
                            mRequestIdentifierList[requestViewIndex]);
                    it.putExtra("videoSrcType",
                            mRequestViewList[requestViewIndex].videoSrcType);
                    context.sendBroadcast(it);
                    boolean rslt = removeRequest(requestViewIndex);
                    if (rslt) {
                        if (requestCount != 0) {
                            AVEndpoint
                                    .requestViewList(mRequestIdentifierList,
                                            mRequestViewList, requestCount,
                                            requestViewListCallback);

                        } else {
                            AVEndpoint.cancelAllView(cancelAllCallback);
                        }
                    }

                } else {
                    //进入房间请求所有视频
                    AVView view = new AVView();
                    // Camera source type 1 with view size type 1; this one AVView instance is
                    // shared by every filled entry.
                    view.videoSrcType = 1;
                    view.viewSizeType = 1;
                    Logger.logInfo("mRequestIdentifierList的长度：" + mRequestIdentifierList.length + "requestMemberList的长度：" + mRequestViewList.length);
                    // Fills the request arrays by each member's position in the list; positions of
                    // 4 and above do not fit and are skipped.
                    for (MemberInfo mMemberInfos : videoMemberInfos) {
                        int r = videoMemberInfos.indexOf(mMemberInfos);
                        if (mRequestIdentifierList.length > 0) {

                            if (r < mRequestIdentifierList.length) {
                                mRequestIdentifierList[r] = mMemberInfos.identifier;
                            }
                            if (r < mRequestViewList.length) {
                                mRequestViewList[r] = view;
                            }

                        }

                    }
                    // The count is capped at the array capacity of 4; e.g. 6 video members give a
                    // count of 4.
                    if (videoMemberInfos.size() > 4) {
                        AVEndpoint
                                .requestViewList(mRequestIdentifierList, mRequestViewList, 4,
                                        requestViewListCallback);
                    } else {
                        AVEndpoint
                                .requestViewList(mRequestIdentifierList, mRequestViewList, videoMemberInfos.size(),
                                        requestViewListCallback);
                    }
                    Logger.logInfo("请求id:" + mRequestIdentifierList.length + "请求ViewList" + mRequestViewList.length);
                    // Tells receivers to show this member's camera video.
                    Intent it = new Intent("com.tencent.avsdk.ACTION_VIDEO_SHOW");
                    it.putExtra("identifier", identifier);
                    it.putExtra("videoSrcType",
                            view.videoSrcType);
                    context.sendBroadcast(it);
                }
            }
        }
    }

    /**
     * Both completion callbacks only log the result.
     */
    private AVEndpoint.CancelAllViewCompleteCallback cancelAllCallback = new AVEndpoint.CancelAllViewCompleteCallback() {

        @Override
        protected void OnComplete(int result) {
            Log.d("VideoLayerUI", "CancelAllViewCompleteCallback.OnComplete");
        }

    };

    private AVEndpoint.RequestViewListCompleteCallback requestViewListCallback = new AVEndpoint.RequestViewListCompleteCallback() {
        @Override
        public void OnComplete(String[] identifierList, AVView[] views,
                               int count, int result) {
            Log.d("VideoLayerUI", "RequestViewListCompleteCallback.OnComplete");
            Log.d("VideoLayerUI", "请求多路视频的回调处");
        }
    };

    /**
     * 删除请求
     */
    private boolean removeRequest(int position) {
        // Compacts both arrays and keeps their order; a position outside 0..requestCount-1 returns
        // false and changes nothing. With requestCount 3 and position 1, entries 0 and 2 become 0
        // and 1 and the count becomes 2.
        boolean rslt = false;
        ArrayList<String> identifierList = new ArrayList<String>();
        ArrayList<AVView> viewList = new ArrayList<AVView>();
        //尝试从mRequestIdentifierList中删除identifier
        if (position >= 0 && position < requestCount) {
            int deleteIndex = position;
            for (int i = 0; i < requestCount; i++) {
                if (i != deleteIndex) {
                    identifierList.add(mRequestIdentifierList[i]);
                    viewList.add(mRequestViewList[i]);
                }
            }
            // The remaining entries fit in the 5-element arrays given to toArray, so those arrays
            // are returned, with null after the last entry.
            mRequestIdentifierList = identifierList.toArray(new String[5]);
            mRequestViewList = viewList.toArray(new AVView[5]);
            requestCount--;
            rslt = true;
        }

        return rslt;
    }
}
