/*
 * Callback reporting that a list item's data changed, by integer id.
 */
package com.elviro.annetconsultation.adapter;

/**
 * item数据变化监听
 */
public interface OnItemChangeListener {
    void onItemChanged(int id);
}
