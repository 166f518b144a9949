// Stand-in for the Tencent IM SDK (no registry serves it): image message part. Nothing is
// uploaded: the original, large and thumbnail images all point at the sender's local file.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMImageElem extends TIMElem {
    private String path;

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Compression level; images are not recompressed here. */
    public void setLevel(int level) {
    }

    public List<TIMImage> getImageList() {
        List<TIMImage> list = new ArrayList<>();
        if (path != null) {
            for (TIMImageType type : TIMImageType.values()) {
                list.add(new TIMImage(type, path));
            }
        }
        return list;
    }
}
