// Stand-in for the Tencent IM SDK (no registry serves it): one size of an image, read from the
// local file it was sent from.
package com.tencent;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

public class TIMImage {
    private final TIMImageType type;
    private final String path;

    TIMImage(TIMImageType type, String path) {
        this.type = type;
        this.path = path;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }

    public void getImage(TIMValueCallBack<byte[]> cb) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            TIMManager.post(() -> cb.onSuccess(data));
        } catch (Exception e) {
            TIMManager.post(() -> cb.onError(6004, String.valueOf(e.getMessage())));
        }
    }
}
