/*
 * Callback reporting the selected list item by its position.
 */
package com.elviro.annetconsultation.adapter;

/**
 * item状态监听
 */

public interface OnItemSelectListener {
    void onItemSelected(int position);
}
