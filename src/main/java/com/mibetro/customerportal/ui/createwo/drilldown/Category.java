/*
 * Immutable description of one titled list section, holding its adapter and flags for collapsing
 * and for standing alone. The type parameter T is not used by any member.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import androidx.recyclerview.widget.ListAdapter;

public class Category<T> {

    private final ListAdapter _adapter;
    private final boolean _alone;
    private final boolean _collapsedByDefault;
    private final boolean _collapsible;
    private final int _id;
    private final String _title;

    public Category(final int id, final String title, final ListAdapter adapter, final boolean collapsible, final boolean alone,
        final boolean collapsedByDefault) {
        _id = id;
        _title = title;
        _adapter = adapter;
        _collapsible = collapsible;
        _alone = alone;
        _collapsedByDefault = collapsedByDefault;
    }

    public ListAdapter getAdapter() {
        return _adapter;
    }

    public int getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isAlone() {
        return _alone;
    }

    public boolean isCollapsedByDefault() {
        // A section that cannot collapse never starts collapsed. For example, collapsible false
        // with collapsedByDefault true returns false.
        return _collapsible && _collapsedByDefault;
    }

    public boolean isCollapsible() {
        return _collapsible;
    }
}
