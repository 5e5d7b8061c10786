package com.mibetro.common.ui.activities.lists;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the user scrolls near the end of the list. _loading starts true, so
 * nothing is requested until the first data arrives and the item count grows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private static final int DEFAULT_VISIBLE_THRESHOLD = 5;
    // The current offset index of data you have loaded
    private int _currentPage = 0;
    // The total number of items in the dataset after the last load
    private int _previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean _loading = true;
    // Sets the starting page index
    private static final int DEFAULT_STARTING_PAGE_INDEX = 1;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int _visibleThreshold = DEFAULT_VISIBLE_THRESHOLD;
    // Sets the starting page index
    private int _startingPageIndex = DEFAULT_STARTING_PAGE_INDEX;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(final int visibleThreshold) {
        this._visibleThreshold = visibleThreshold;
    }

    public EndlessScrollListener(final int visibleThreshold, final int startingPage) {
        this._visibleThreshold = visibleThreshold;
        this._startingPageIndex = startingPage;
        // The first completed load increments this, so the next request asks for startingPage + 1;
        // with the default constructor the first load makes it 1 and the next request is page 2.
        this._currentPage = startingPage - 1;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        // If the total item count has dropped, assume the list is invalidated
        // and reset it back to the starting page
        if (totalItemCount < _previousTotalItemCount) {
            this._currentPage = _startingPageIndex - 1;
            this._previousTotalItemCount = totalItemCount;
            // Only an empty list goes back to waiting for its first page before more can be
            // requested.
            if (totalItemCount == 0) {
                this._loading = true;
            }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (_loading && totalItemCount > _previousTotalItemCount) {
            _loading = false;
            _previousTotalItemCount = totalItemCount;
            _currentPage++;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!_loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + _visibleThreshold)) {
            onLoadMore(_currentPage + 1, totalItemCount);
            // Set after the call so later scroll events fire no duplicate request until the item
            // count grows.
            _loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) { }
}
