/*
 * Pairs a union name with its list of LeagueMemberBean members, and can be serialized.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所属联盟实体
 *
 */
public class LeagueUnionBean implements Serializable {

    private String unionName = "";
    /**
     * Starts as an empty list, so getMembers is non-null for a new instance. setMembers stores the
     * given list in its place, null included.
     */
    private List<LeagueMemberBean> members = new ArrayList<LeagueMemberBean>();

    public String getUnionName() {
        return unionName;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    public List<LeagueMemberBean> getMembers() {
        return members;
    }

    public void setMembers(List<LeagueMemberBean> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        return "LeagueUnionBean{" +
            "unionName='" + unionName + '\'' +
            ", members=" + members +
            '}';
    }
}
