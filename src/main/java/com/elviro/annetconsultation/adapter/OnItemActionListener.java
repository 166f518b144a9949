/*
 * Callback for an action on a list item, identified by an integer id.
 */
package com.elviro.annetconsultation.adapter;

/**
 * item操作监听
 */

public interface OnItemActionListener {
    void onItemAction(int id);
}
