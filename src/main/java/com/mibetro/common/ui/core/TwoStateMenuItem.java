/*
 * Lets a menu item switch between a normal and a highlighted look. Construction stores the item's
 * current title and icon as the normal state and resolves the highlighted icon into a Drawable.
 * setHighlighted then swaps the title and icon between the two stored pairs.
 */
package com.mibetro.common.ui.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.mibetro.common.localization.LS;

public class TwoStateMenuItem {
    private final MenuItem _menuItem;
    private final CharSequence _normalTitle, _highlightedTitle;
    private final Drawable _normalIcon, _highlightedIcon;

    private TwoStateMenuItem(MenuItem menuItem, final CharSequence highlightedTitle,
                             int highlightedStateIconResourceId) {
        _menuItem = menuItem;
        _normalTitle = menuItem.getTitle();
        _highlightedTitle = highlightedTitle;
        _normalIcon = menuItem.getIcon();
        // The resource id becomes a Drawable by setting it on the item and reading it back; the
        // normal icon is restored right after, so the item looks unchanged until
        // setHighlighted(true).
        menuItem.setIcon(highlightedStateIconResourceId);
        _highlightedIcon = menuItem.getIcon();
        menuItem.setIcon(_normalIcon);
    }


    public static TwoStateMenuItem wrap(Context context, MenuItem menuItem, int highlightedStateIconResourceId) {
        // A null item gives a null result, so callers must check it.
        if (menuItem == null) {
            return null;
        }
        // The current title serves as the highlighted title too, so only the icon changes.
        return new TwoStateMenuItem(menuItem, menuItem.getTitle(), highlightedStateIconResourceId);
    }

    public static TwoStateMenuItem wrap(Context context, MenuItem menuItem, LS highlightedStateTitle,
                                        int highlightedStateIconResourceId) {
        if (menuItem == null) {
            return null;
        }
        // The LS title is resolved to text once, with the given context, when the item is wrapped.
        return new TwoStateMenuItem(
                menuItem, highlightedStateTitle.toString(context), highlightedStateIconResourceId);
    }

    public void setHighlighted(boolean highlighted) {
        _menuItem.setTitle(highlighted ? _highlightedTitle : _normalTitle);
        _menuItem.setIcon(highlighted ? _highlightedIcon : _normalIcon);
    }

    public MenuItem setVisible(boolean visible) {
        return _menuItem.setVisible(visible);
    }
}
