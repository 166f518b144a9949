/*
 * Snaps the month list so that a whole month sits at the top once scrolling stops.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SnapScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() >= 2) {
            View view = recyclerView.getChildAt(0);
            if(view.getTop() != 0){
                // If less than half of the top child has scrolled out, the list returns to it;
                // otherwise it advances to the next child. With a height of 600, a top of -200
                // scrolls by -200, and a top of -400 scrolls to the second child's top.
                if(-view.getTop() < view.getMeasuredHeight() / 2){
                    recyclerView.smoothScrollBy(0, view.getTop());
                }else{
                    recyclerView.smoothScrollBy(0, recyclerView.getChildAt(1).getTop());
                }
            }
        }
    }
}
