/*
 * Saves a ScrollView's scroll offsets into a Bundle and restores them later. onSaveState stores x
 * and y as a two-element int array under one key, and onRestoreState reads that array and applies
 * it with a posted scrollTo, so restoring only works with a bundle that onSaveState filled.
 */
package com.mibetro.customerportal.ui.helpers;

import android.os.Bundle;
import android.widget.ScrollView;

public class ScrollViewStateHelper {
    private static final String STATE_SCROLL_VIEW_STATE = "scrollViewState";
    private final ScrollView _scrollView;
    private int[] _position;

    public ScrollViewStateHelper(ScrollView scrollView) {
        _scrollView = scrollView;
    }

    public void onRestoreState(Bundle savedInstanceState) {
        // If the key is absent the array is null and no scroll is applied.
        _position = savedInstanceState.getIntArray(STATE_SCROLL_VIEW_STATE);
        if (_position != null) {
            // Scroll after layout so the restored position is applied
            _scrollView.post(new Runnable() {
                        public void run() {
                            // Index 0 is x and index 1 is y, matching the order written in
                            // onSaveState.
                            _scrollView.scrollTo(_position[0], _position[1]);
                        }
                    });
        }
    }

    public void onSaveState(Bundle bundle) {
        int y = _scrollView.getScrollY();
        int x = _scrollView.getScrollX();
        bundle.putIntArray(STATE_SCROLL_VIEW_STATE, new int[] { x, y });
    }
}
