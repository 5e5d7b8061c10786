package com.mibetro.common.ui.activities.lists;

import android.widget.BaseAdapter;

/**
 * Adapter of one section of a list. Clicks on its rows come in through onClick.
 */
public abstract class SectionAdapter extends BaseAdapter {
    public abstract void onClick(int position);
}
