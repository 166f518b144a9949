/*
 * Declares the view for prescription search, which shows string results and, as a string-list
 * dialog listener, also receives category picks.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.ArrayList;

public class SearchPrescriptionContract {
  interface SearchPrescriptionView extends StringSimpleListDialogFragment.OnStringSelectedListener, MvpView {
    /**
     * 显示搜索结果
     *
     * @param searchResults 搜索的结果
     */
    void showSearchResults(ArrayList<String> searchResults);
  }
}
