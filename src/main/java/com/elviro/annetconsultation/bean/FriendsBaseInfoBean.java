package com.elviro.annetconsultation.bean;

/**
 * 好友基本信息（缓存在好友表中的用户基本信息）
 */
public class FriendsBaseInfoBean extends UserBaseInfoBean {
}
