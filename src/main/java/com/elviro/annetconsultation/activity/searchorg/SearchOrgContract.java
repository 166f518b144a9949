/*
 * Declares the calls the contact search presenter makes back into its screen: clearing the search
 * text, attaching the adapter, and showing the selection count.
 */
package com.elviro.annetconsultation.activity.searchorg;

import com.elviro.annetconsultation.adapter.OrgFriendAdapter;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.LinkedHashMap;

public class SearchOrgContract {
    interface SearchOrgView extends MvpView {
        void clearSearchText();
        void showAdapter(OrgFriendAdapter adapter);
        void showSelectCount(LinkedHashMap<String, Object> selectedMap);
    }
}
