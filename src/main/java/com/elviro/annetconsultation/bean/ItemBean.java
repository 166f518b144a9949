/*
 * Wraps one list row as an int type tag and an untyped payload; type stays public and mutable
 * while data is fixed by the constructor.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 通讯录树形列表的一行：type 1 机构，2 科室，3/4 好友；data 为名称或 OrgFriendBean
 */
public class ItemBean implements Serializable {
    public int type;
    /**
     * Callers cast this according to type; a wrong cast fails only at run time with
     * ClassCastException.
     */
    private Object data;

    public ItemBean(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
