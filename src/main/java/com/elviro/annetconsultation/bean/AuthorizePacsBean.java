/*
 * Holds eleven imaging-category authorization flags (CT, MR, DR, PET, DSA, GS, PA, US, CR, RF,
 * ECG), all unselected until set. Flags change one at a time through the setters, or all together
 * through selectAllPacsBean or clearPacsBean. isSelectd then reports whether any category is still
 * chosen. It follows the same pattern as AuthorizeEmrBean with a larger set of categories, and it
 * is Serializable so a selection can travel as one object.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 处理HIS授权选择情况的model
 */

public class AuthorizePacsBean implements Serializable {
    /**
     * A fixed serialization id keeps serialized instances readable after rebuilds, as long as the
     * field set stays compatible.
     */
    private static final long serialVersionUID = 4984524714240325527L;
    /**
     * CT子项 true ;
     */
    private boolean isCT = false;

    /**
     * MR子项 true
     */
    private boolean isMR = false;
    /**
     * DR 数字化X线摄影 子项 true
     */
    private boolean isDR = false;
    /**
     * PET 子项 true
     */
    private boolean isPET = false;
    /**
     * DSA 子项 true
     */
    private boolean isDSA = false;
    /**
     * GS 病理 子项 true
     */
    private boolean isGS = false;
    /**
     * PA 子项 true 内窥镜影像
     */
    private boolean isPA = false;
    /**
     * US 超声波 子项 true
     */
    private boolean isUS = false;
    /**
     * CR 计算机放射线摄影术 子项 true
     */
    private boolean isCR = false;
    /**
     * RF 放射荧光照相术 子项 true
     */
    private boolean isRF = false;
    /**
     * ECG 子项 true
     */
    private boolean isECG = false;

    public AuthorizePacsBean() {

    }

    /**
     * Takes eleven positional booleans in field declaration order. Callers must keep that exact
     * order, because swapping two arguments authorizes the wrong category without any compile
     * error.
     */
    public AuthorizePacsBean(boolean isCT, boolean isMR, boolean isDR, boolean isPET, boolean isDSA, boolean isGS, boolean isPA, boolean isUS, boolean isCR, boolean isRF, boolean isECG) {
        this.isCT = isCT;
        this.isMR = isMR;
        this.isDR = isDR;
        this.isPET = isPET;
        this.isDSA = isDSA;
        this.isGS = isGS;
        this.isPA = isPA;
        this.isUS = isUS;
        this.isCR = isCR;
        this.isRF = isRF;
        this.isECG = isECG;
    }

    //***********************************GET/SET PART******************************************//

    public boolean isCT() {
        return isCT;
    }

    /**
     * Each setter takes an uppercase code as its parameter name but assigns the is-prefixed field,
     * so a rename must keep both names matched.
     */
    public void setCT(boolean CT) {
        isCT = CT;
    }

    public boolean isMR() {
        return isMR;
    }

    public void setMR(boolean MR) {
        isMR = MR;
    }

    public boolean isDR() {
        return isDR;
    }

    public void setDR(boolean DR) {
        isDR = DR;
    }

    public boolean isPET() {
        return isPET;
    }

    public void setPET(boolean PET) {
        isPET = PET;
    }

    public boolean isDSA() {
        return isDSA;
    }

    public void setDSA(boolean DSA) {
        isDSA = DSA;
    }

    public boolean isGS() {
        return isGS;
    }

    public void setGS(boolean GS) {
        isGS = GS;
    }

    public boolean isPA() {
        return isPA;
    }

    public void setPA(boolean PA) {
        isPA = PA;
    }

    public boolean isUS() {
        return isUS;
    }

    public void setUS(boolean US) {
        isUS = US;
    }

    public boolean isCR() {
        return isCR;
    }

    public void setCR(boolean CR) {
        isCR = CR;
    }

    public boolean isRF() {
        return isRF;
    }

    public void setRF(boolean RF) {
        isRF = RF;
    }

    public boolean isECG() {
        return isECG;
    }

    public void setECG(boolean ECG) {
        isECG = ECG;
    }

    //**************************工具类************************************//

    /**
     * 全选
     */
    public void selectAllPacsBean() {
        // Sets all eleven flags. Any category added later must also be set here, or select-all
        // would leave it off.
        this.isCT = true;
        this.isMR = true;
        this.isDR = true;
        this.isPET = true;
        this.isDSA = true;
        this.isGS = true;
        this.isPA = true;
        this.isUS = true;
        this.isCR = true;
        this.isRF = true;
        this.isECG = true;
    }

    /**
     * 全不选
     */
    public void clearPacsBean() {
        // Clears all eleven flags back to the constructor defaults. It must list the same fields
        // as selectAllPacsBean and isSelectd, or the three fall out of step.
        this.isCT = false;
        this.isMR = false;
        this.isDR = false;
        this.isPET = false;
        this.isDSA = false;
        this.isGS = false;
        this.isPA = false;
        this.isUS = false;
        this.isCR = false;
        this.isRF = false;
        this.isECG = false;
    }

    /**
     * 总提之下是否有选中
     */
    public boolean isSelectd() {
        // Short-circuit OR over the eleven flags. With only isECG set, the scan reaches the last
        // term and returns true; with none set, it returns false.
        return isCT
                || isMR
                || isDR
                || isPET
                || isDSA
                || isGS
                || isPA
                || isUS
                || isCR
                || isRF
                || isECG;
    }

    @Override
    public String toString() {
        // Builds one line naming every flag with its value, so a whole selection can be logged at
        // once.
        return "AuthorizePacsBean [isCT=" + isCT
                + ", isMR=" + isMR
                + ", isDR=" + isDR
                + ", isPET=" + isPET
                + ", isDSA=" + isDSA
                + ", isGS=" + isGS
                + ", isPA=" + isPA
                + ", isUS=" + isUS
                + ", isCR=" + isCR
                + ", isRF=" + isRF
                + ", isECG=" + isECG + "]";
    }
}
