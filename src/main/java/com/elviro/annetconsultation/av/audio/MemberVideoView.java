/*
 * Describes one member video tile drawn on a GLView: which member identifier it renders, which
 * video source type, and flags for enabled and for large or small visibility. setRender assigns a
 * member and source type; clearRender, and release through it, reset them to null and 0. The flags
 * are plain stored values, separate from the render assignment.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;

import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.ui.GLView;

/**
 * 一路成员视频画面：显示哪个成员的哪种视频（0 无，1 摄像头，2 屏幕）及其标签
 */
public class MemberVideoView extends GLView {
    private String identifier = null;
    private int videoSrcType = 0;
    private boolean enable = false;
    private boolean largeVisible = false;
    private boolean smallVisible = false;

    public MemberVideoView(Context context, GraphicRendererMgr rendererMgr) {
    }

    public void setRender(String identifier, int videoSrcType) {
        this.identifier = identifier;
        this.videoSrcType = videoSrcType;
    }

    public void clearRender() {
        // Null and 0 together mark the tile as showing no member.
        identifier = null;
        videoSrcType = 0;
    }

    public void release() {
        clearRender();
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getVideoSrcType() {
        return videoSrcType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isLargeVisible() {
        return largeVisible;
    }

    public void setLargeVisible(boolean largeVisible) {
        this.largeVisible = largeVisible;
    }

    public boolean isSmallVisible() {
        return smallVisible;
    }

    public void setSmallVisible(boolean smallVisible) {
        this.smallVisible = smallVisible;
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? 1 : 0);
    }

    public void setText(String text, float textSize, int color) {
        invalidate();
    }
}
