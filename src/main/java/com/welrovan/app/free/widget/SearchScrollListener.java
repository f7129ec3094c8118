/*
 * Records in the view's atBottom whether the touched view is scrolled to the end of resultList's
 * first child, checking on each down and move event. It always returns false, so the touch still
 * goes on to normal scrolling.
 */
package com.welrovan.app.free.widget;

import android.view.MotionEvent;
import android.view.View;

class SearchScrollListener implements View.OnTouchListener {
    final SearchPageDragView searchView;
    
    SearchScrollListener(SearchPageDragView parent)
    {
        this.searchView = parent;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        switch (motionevent.getAction())
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            int scrollY = view.getScrollY();
            int viewHeight = view.getHeight();
            int contentHeight = searchView.resultList.getChildAt(0).getMeasuredHeight();
            boolean reachedBottom;
            // For example, scrollY 400 plus height 600 against content 1000 counts as the bottom.
            if (scrollY + viewHeight >= contentHeight){
            	reachedBottom = true;
            }else{
            	reachedBottom = false;
            }
            searchView.atBottom = reachedBottom;
            break;
        }
        return false;
    }
}
