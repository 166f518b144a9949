/*
 * Lists the callbacks the presenter drives on the search view: results or an error for a keyword
 * query, the hot tag list or its error, and the stored recent searches, with showEmptyState
 * preceding showLastSearchList when no history exists.
 */
package com.elviro.annetconsultation.activity.searchicd10;

import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class SearchICD10Contract {

    /**
     * 搜索ICD10的view
     */
    interface View extends MvpView {

        /**
         * 没有最近搜索记录时调用
         */
        void showEmptyState();

        /**
         * 显示搜索错误
         */
        void showError(String errorText);

        /**
         * 显示热门搜索列表
         * @param hotList 热门搜索列表
         */
        void showHotList(List<String> hotList);

        /**
         * Reports a failed hot-list load, whether a server rejection or a network error.
         */
        void showHotError(String errorText);

        /**
         * 显示最近使用列表
         * @param lastList 最近使用列表
         */
        void showLastSearchList(List<String> lastList);

        /**
         * 显示要搜索的结果
         */
        void showSearchResult(List<ICDBean> listData);
    }
}
