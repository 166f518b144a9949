// Stand-in for the Tencent AV SDK (no registry serves it): how a member's video is requested.
package com.tencent.av.sdk;

public class AVView {
    public int videoSrcType;
    public int viewSizeType;
}
