// Stand-in for the Tencent AV SDK's drag detector (no registry serves it); the app only holds one.
package com.tencent.av.opengl.gesturedetectors;

public class MoveGestureDetector {
}
