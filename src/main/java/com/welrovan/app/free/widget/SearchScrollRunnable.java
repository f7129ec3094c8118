/*
 * Animates the search container's top margin from the view's scroller, one step every 20 ms. Each
 * step copies the current Y into the margin, updates the background alpha from it and redraws.
 * Once the scroller has finished, the runnable stops reposting itself and clears any queued
 * scrollRunnable.
 */
package com.welrovan.app.free.widget;

import android.view.ViewGroup;

class SearchScrollRunnable implements Runnable {
    final SearchPageDragView searchView;
    
    SearchScrollRunnable(SearchPageDragView parent)
    {
        this.searchView = parent;
    }

    public void run()
    {
        if (searchView.scroller.computeScrollOffset()){
        	ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams) searchView.searchContainer.getLayoutParams();
        	layoutparams.topMargin = searchView.scroller.getCurrY();
        	searchView.searchContainer.setLayoutParams(layoutparams);
        	searchView.setSearchBgAlpha(layoutparams.topMargin);
        	searchView.invalidate();
            searchView.handler.postDelayed(this, 20L);
        }else{
        	searchView.handler.removeCallbacks(searchView.scrollRunnable);
        }
    }
}
