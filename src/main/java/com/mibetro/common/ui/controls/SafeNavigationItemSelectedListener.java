/*
 * Routes each bottom navigation selection, with its menu item, through the inherited
 * onAbstractClick and turns the result into the listener's boolean.
 */
package com.mibetro.common.ui.controls;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class SafeNavigationItemSelectedListener extends AbstractSafeClickListener<MenuItem, Boolean>
                implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        final Boolean result = onAbstractClick(item);
        // A null result counts as false, which tells the navigation view not to show the item as
        // selected.
        return (result == null ? false : result);
    }

}
