// Stand-in for the Tencent IM SDK (no registry serves it): kinds of group change notices.
package com.tencent;

public enum TIMGroupTipsType {
    Join, Quit, Kick, ModifyGroupInfo
}
