/*
 * A GridView that lists member identifiers as plain text cells, building a new adapter from the
 * given array on every call.
 */
package com.elviro.annetconsultation.av;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 语音成员格子：列出正在说话的成员
 */
public class MultiVideoMembersControlUI extends GridView {

    public MultiVideoMembersControlUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showMembers(String[] members) {
        ArrayList<String> names = new ArrayList<>();
        for (String id : members) {
            // Null entries mark empty slots and are skipped, so {"a", null, "b", null} shows two
            // cells.
            if (id != null) {
                names.add(id);
            }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
