/*
 * Supplies candidate lists for three search inputs. Operation names and examination purposes just
 * echo the typed keyword back as the only candidate, while diagnoses are fetched over HTTP. The
 * diagnosis path encodes the keyword, posts through the shared VolleyClient, parses a
 * ResponseMessage of ICDBean and passes the names to the view. A network error is only logged, so
 * the view keeps what it last showed.
 */
package com.elviro.annetconsultation.activity.simplesearch;

import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleSearchPresenter extends BasePresenter<SimpleSearchContract.SimpleSearchView> {

    /**
     * 手术名称：没有名称库，输入内容即候选项
     */
    public void searchHistory(String keyword) {
        // The list is an immutable single-element list, so the view must not add to it.
        if (view != null) {
            view.showHistory(Collections.singletonList(keyword));
        }
    }

    /**
     * 诊断：按关键字查ICD-10诊断名称
     */
    public void searchResults(String keyword) {
        String url;
        try {
            // The keyword is UTF-8 form-encoded, so "a b" is sent as "a+b"; if encoding throws,
            // nothing is requested.
            url = "http://203.0.113.10:9876/v1/referral/findByCondition/?name=" + URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
            return;
        }
        VolleyClient.getInstance().post(url, response -> {
            ResponseMessage<List<ICDBean>> result = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<List<ICDBean>>>() {
                    }.getType());
            List<String> names = new ArrayList<>();
            // Only a code of exactly "OK" with non-null data yields names; any other code still
            // shows the view an empty list.
            if ("OK".equals(result.getCode()) && result.getData() != null) {
                for (ICDBean icd : result.getData()) {
                    names.add(icd.getName());
                }
            }
            if (view != null) {
                view.showResults(names);
            }
        }, error -> Logger.handleVolleyError(SimpleSearchPresenter.class, error));
    }

    /**
     * 检查目的：没有建议库，输入内容即候选项
     */
    public void searchSuggestions(String keyword) {
        if (view != null) {
            view.showSuggestions(Collections.singletonList(keyword));
        }
    }
}
