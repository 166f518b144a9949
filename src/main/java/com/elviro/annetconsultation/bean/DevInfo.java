/*
 * Describes a storage device entry by sysfs path, label, mount point and partition strings, each
 * starting empty and set through its own setter.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class DevInfo implements Serializable {
    private String sysfs_path = "";
    private String label = "";
    private String mount_point = "";
    private String part = "";

    public String getSysfs_path() {
        return sysfs_path;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMount_point(String mount_point) {
        this.mount_point = mount_point;
    }

    public void setPart(String part) {
        this.part = part;
    }

    /**
     * Stores the path as given; a null argument replaces the empty default.
     */
    public void setSysfs_path(String sysfs_path) {
        this.sysfs_path = sysfs_path;
    }
}
