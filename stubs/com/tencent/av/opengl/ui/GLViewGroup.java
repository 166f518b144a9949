// Stand-in for the Tencent AV SDK's GL view group (no registry serves it): holds child GLViews.
package com.tencent.av.opengl.ui;

import java.util.ArrayList;
import java.util.List;

public class GLViewGroup extends GLView {
    private final List<GLView> children = new ArrayList<>();

    public void addView(GLView child) {
        children.add(child);
    }

    public GLView getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public void removeAllView() {
        children.clear();
    }
}
