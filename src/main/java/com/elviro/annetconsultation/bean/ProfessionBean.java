/*
 * Holds one profession string with two flags, isSelect and isGroupEnd, both false on creation; the
 * class does no work beyond storing them.
 */
package com.elviro.annetconsultation.bean;

public class ProfessionBean {
    private String profession = "";
    private boolean isSelect = false;
    private boolean isGroupEnd = false;

    public boolean isGroupEnd() {
        return isGroupEnd;
    }

    /**
     * The boolean accessors follow JavaBean naming, so tools that read properties see them as
     * "select" and "groupEnd".
     */
    public void setGroupEnd(boolean groupEnd) {
        isGroupEnd = groupEnd;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "ProfessionBean{" +
                "profession='" + profession + '\'' +
                ", isSelect=" + isSelect +
                ", isGroupEnd=" + isGroupEnd +
                '}';
    }
}
