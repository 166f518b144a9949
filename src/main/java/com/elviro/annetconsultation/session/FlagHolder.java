package com.elviro.annetconsultation.session;

/**
 * These are instance fields, so each holder keeps its own flags.
 */
public class FlagHolder {

    public boolean flagA = false;
    public boolean flagB = false;
    public boolean flagC = false;
    public boolean flagD = false;
    public boolean flagE = false;
    public boolean flagF = false;
    public boolean flagG = false;

    public void setFlagA(boolean f) {
        flagA = f;
    }

    public void setFlagB(boolean f) {
        flagB = f;
    }

    public void setFlagC(boolean f) {
        flagC = f;
    }

    public void setFlagD(boolean f) {
        flagD = f;
    }

    public void setFlagE(boolean f) {
        flagE = f;
    }

    /**
     * Only A to E are reset; flagF and flagG keep their values.
     */
    public void resetFlags() {
        flagA = false;
        flagB = false;
        flagC = false;
        flagD = false;
        flagE = false;
    }
}
