// Stand-in for the Tencent AV SDK's video renderer (no registry serves it): there is no video to
// render here.
package com.tencent.av.opengl;

public class GraphicRendererMgr {
    public void setSelfId(String identifier) {
    }
}
