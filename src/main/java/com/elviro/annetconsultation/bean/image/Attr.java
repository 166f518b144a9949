/*
 * Holds one density_type string, empty by default, read through its getter.
 */
package com.elviro.annetconsultation.bean.image;

import java.io.Serializable;

public class Attr implements Serializable {
    private String density_type = "";

    public String getDensity_type() {
        return density_type;
    }
}
