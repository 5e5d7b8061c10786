/*
 * Lets subclasses handle a menu click with a plain handle(): onMenuItemClick passes null to the
 * inherited onAbstractClick, and handle(Void) calls handle().
 */
package com.mibetro.common.ui.controls;

import android.view.MenuItem;

public abstract class SafeMenuItemClickListener extends AbstractSafeClickListener<Void, Void> implements
                MenuItem.OnMenuItemClickListener {


    @Override
    public Void handle(Void notUsed) {
        handle();
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onAbstractClick(null);
        // False leaves the menu click unconsumed.
        return false;
    }

    public abstract void handle();

}
