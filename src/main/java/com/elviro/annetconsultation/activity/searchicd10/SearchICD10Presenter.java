/*
 * Supplies ICD10 data to the attached search view. Keyword matches and the hot list are fetched
 * with Volley POST requests, while recent searches are read from local storage through CommonUtil.
 * Every callback checks view for null before use, because the response may arrive when no view is
 * attached. A search that returns at least one match saves its keyword to the front of a history
 * capped at eight entries, which loadLastSearch reads back later.
 */
package com.elviro.annetconsultation.activity.searchicd10;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchICD10Presenter extends BasePresenter<SearchICD10Contract.View> {

    /**
     * 搜索ICD10的接口
     * @param keyword 搜索内容
     */
    void searchIcd10(final String keyword) {

        try {

            // The keyword is URL-encoded as UTF-8 and appended as the name query parameter; a
            // space, for instance, becomes "+".
            String api = "http://203.0.113.10:9876/v1/referral/findByCondition/?name=";
            api += URLEncoder.encode(keyword, "utf-8");

            VolleyClient.getInstance().post(api, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    DialogUtil.dismiss();

                    Type listType = new TypeToken<ResponseMessage<List<ICDBean>>>() {}.getType();
                    ResponseMessage<List<ICDBean>> responseMessage = JsonBeanParser.parseResponseMessage(response, listType);

                    // Success requires code "OK" and the message exactly "success"; any other
                    // response passes the server message to showError.
                    if(responseMessage.getCode().equals("OK")
                            && "success".equals(responseMessage.getMessage())){

                        // 成功
                        List<ICDBean> icdBeanList = responseMessage.getData();

                        // History is saved only when there is at least one match, so keywords with
                        // no results never enter the recent list. An empty match sends an empty
                        // list, which makes the view switch back to the history panel.
                        if(icdBeanList != null && icdBeanList.size() > 0){

                            if(view != null){
                                view.showSearchResult(icdBeanList);
                            }

                            // 保存搜索历史
                            saveSearchHistory(keyword);
                        } else if(view != null){
                            view.showSearchResult(new ArrayList<ICDBean>());
                        }

                    } else {
                        if(view != null){
                            view.showError(responseMessage.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    DialogUtil.dismiss();
                    Logger.handleVolleyError(SearchICD10Presenter.class, error);
                    if(view != null){
                        view.showError(error.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // An encoding failure or an exception thrown while queuing the request is only
            // printed; the view is not told.
            e.printStackTrace();
        }
    }

    /**
     * 保存搜索的历史记录
     * @param keyword 搜索内容
     */
    private void saveSearchHistory(String keyword) {

        // 保存的历史记录
        List<String> history = CommonUtil.getIcdHistory();

        // Missing stored history is treated as an empty list.
        if(history == null){
            history = new ArrayList<>();
        }

        // 如果已经存在了就不再添加
        if(!history.contains(keyword)){
            // 添加一个
            history.add(0, keyword);
        }

        // 所有的历史记录集合超过8个,只保留前8个
        if(history.size() > 8){
            // The list is trimmed to eight after the newest keyword is inserted at index 0; a
            // keyword already present keeps its old position instead of moving to the front.
            // Example: with stored a through h, searching x gives x, a to g, and h is dropped.
            history = history.subList(0,8);
        }

        // 将集合转为json字符串保存
        String historyJson = JsonBeanParser.toJson(history);

        // 保存最近搜索历史到本地
        CommonUtil.saveIcdHistory(historyJson);

    }

    /**
     * 下载热门的ICD列表
     */
    void loadHotData() {

        String api = "http://203.0.113.10:9876/v1/referral/findTop";

        VolleyClient.getInstance().post(api, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                DialogUtil.dismiss();

                Logger.logInfo(SearchICD10Presenter.class, "getHotData ---- " + response.toString());

                Type listType = new TypeToken<ResponseMessage<List<String>>>() {}.getType();

                ResponseMessage<List<String>> responseMessage =
                        JsonBeanParser.parseResponseMessage(response, listType);

                if(responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())){

                    // 成功
                    Object data = responseMessage.getData();

                    // A null or non-list data field shows nothing and reports no error, leaving
                    // the hot tags as they were.
                    if(data instanceof List){

                        List<String> hotList = (List<String>) data;

                        if(view != null){
                            view.showHotList(hotList);
                        }
                    }

                }else{
                    if(view != null){
                        view.showHotError(responseMessage.getMessage());
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                DialogUtil.dismiss();

                Logger.handleVolleyError(SearchICD10Presenter.class, error);

                if(view != null){
                    view.showHotError(error.getMessage());
                }
            }
        });

    }

    /**
     * 加载最近使用的ICD列表
     */
    public void loadLastSearch() {

        // 本地缓存最近搜索的内容
        List<String> lastList = CommonUtil.getIcdHistory();

        // Unlike loadHotData, this reads local data and reports before returning. An empty or
        // missing history calls showEmptyState and then still passes the same, possibly null, list
        // to showLastSearchList.
        if(lastList == null || lastList.size() < 1){
            if(view != null){
                view.showEmptyState();
            }
        }

        if(view != null){
            view.showLastSearchList(lastList);
        }
    }
}
