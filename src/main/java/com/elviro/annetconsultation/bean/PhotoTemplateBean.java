/*
 * Holds a template name and a selection flag, both read-only here, plus a nested Submodule type
 * that holds only a name.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class PhotoTemplateBean implements Serializable {
    private String name = "";
    private boolean select;

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Static nested, so a Submodule can be created without an outer PhotoTemplateBean.
     */
    public static class Submodule implements Serializable {
        private String name = "";

        public String getName() {
            return name;
        }
    }
}
