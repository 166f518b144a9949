/*
 * Builds the IM user from IMConfig's account type and app id plus the given identifier, sets the
 * friendship profile tags, then starts an asynchronous TIMManager login that reports to the
 * caller's callback.
 */
package com.elviro.annetconsultation.tencent;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.util.ArrayList;
import java.util.List;

/**
 * IM登录
 *
 */
public class IMLoginHelper {
    public static void login(String userId, String userSig, TIMCallBack timCallBack) {
        // If either argument is null nothing happens and the callback is never called.
        if (userId != null && userSig != null) {
            TIMUser user = new TIMUser();
            user.setAccountType(String.valueOf(IMConfig.accountType));
            user.setAppIdAt3rd(String.valueOf(IMConfig.sdkAppId));
            user.setIdentifier(userId);
            setFriendshipTags();
            TIMManager.getInstance().login(IMConfig.sdkAppId, user, userSig, timCallBack);
        }
    }

    private static void setFriendshipTags() {
        final List<String> tagList = new ArrayList<>();
        tagList.add("Tag_Profile_Custom_1400004073_orgName");
        tagList.add("Tag_Profile_Custom_1400004073_depName");
        TIMManager.getInstance().initFriendshipSettings(63L, tagList);
    }
}
