// Stand-in for the Tencent IM SDK (no registry serves it).
package com.tencent;

public enum TIMElemType {
    Text, Face, Image, Sound, Video, GroupTips, File, Custom, Location, GroupSystem, SNSTips, ProfileTips
}
