// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse.internal.entity), which is not served:
// the picker takes no photos here, so where one would be stored is not kept.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
