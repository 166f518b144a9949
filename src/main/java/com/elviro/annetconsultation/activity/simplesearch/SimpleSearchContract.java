/*
 * Declares the three callbacks the simple-search presenter uses to send back lists of strings,
 * which the activity handles identically.
 */
package com.elviro.annetconsultation.activity.simplesearch;

import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class SimpleSearchContract {
    /**
     * 显示搜索历史
     * <p>
     * 显示搜索建议
     * <p>
     * 根据输入内容，显示搜索结果
     */
    interface SimpleSearchView extends MvpView {
        void showResults(List<String> data);

        void showHistory(List<String> data);

        void showSuggestions(List<String> data);
    }
}
