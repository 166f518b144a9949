/*
 * Carries one order search request: the query text and whether it targets temporary orders (true)
 * or long-term orders (false). Both values are set together in the constructor and can be changed
 * through the setters.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class SearchAdviceBean implements Serializable {

    private boolean isTempAdvice = false;//是否为临时医嘱  false为长期医嘱
    private String searchStr = "";//查询字段

    /**
     * This is the only constructor, so every instance is created with both the order kind and the
     * query text.
     */
    public SearchAdviceBean(boolean isTempAdvice, String searchStr) {
        this.isTempAdvice = isTempAdvice;
        this.searchStr = searchStr;
    }

    public boolean isTempAdvice() {
        return isTempAdvice;
    }

    public void setTempAdvice(boolean tempAdvice) {
        isTempAdvice = tempAdvice;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    @Override
    public String toString() {
        return "SearchAdviceBean{" +
                "isTempAdvice=" + isTempAdvice +
                ", searchStr='" + searchStr + '\'' +
                '}';
    }
}
