// Stand-in for the Tencent AV SDK (no registry serves it): a call room.
package com.tencent.av.sdk;

public class AVRoom {
}
