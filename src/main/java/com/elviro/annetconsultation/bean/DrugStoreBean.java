/*
 * Serializable holder for one drugDeptName string, which stays "" until filled and is read through
 * its getter.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class DrugStoreBean implements Serializable {
    private String drugDeptName = "";

    public String getDrugDeptName() {
        return drugDeptName;
    }
}
