/*
 * Wraps an Android MenuItem and forwards each call to it, with a few differences. setTitle(int)
 * resolves the text through the app's BaseContext, setOnActionExpandListener always throws, and
 * setShowAsActionFlags calls setShowAsAction on the wrapped item. setIcon(int),
 * setShowAsActionFlags, setTitle(int) and setVisible return the wrapper. Every other setter
 * returns whatever the wrapped item returns, so a chain continued from one of those no longer goes
 * through the wrapper.
 */
package com.mibetro.common.ui.core;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.mibetro.common.core.BaseContext;

public class MenuItemWrapper implements MenuItem {
    /**
     * The real menu item; every query and most setters act on it directly.
     */
    private final MenuItem _menuItem;
    /**
     * Read only by setTitle(int), to turn a string resource id into text.
     */
    private final BaseContext _context;

    public MenuItemWrapper(BaseContext context, MenuItem menuItem) {
        _context = context;
        _menuItem = menuItem;
    }

    /**
     * Creates a new wrapper on each call, so wrapping the same item twice gives two distinct
     * objects over it.
     */
    public static MenuItem wrap(BaseContext context, MenuItem menuItem) {
        return new MenuItemWrapper(context, menuItem);
    }

    public boolean collapseActionView() {
        return _menuItem.collapseActionView();
    }

    public boolean expandActionView() {
        return _menuItem.expandActionView();
    }

    public ActionProvider getActionProvider() {
        return _menuItem.getActionProvider();
    }

    @Override
    public View getActionView() {
        return _menuItem.getActionView();
    }

    @Override
    public char getAlphabeticShortcut() {
        return _menuItem.getAlphabeticShortcut();
    }

    @Override
    public int getGroupId() {
        return _menuItem.getGroupId();
    }

    @Override
    public Drawable getIcon() {
        return _menuItem.getIcon();
    }

    @Override
    public Intent getIntent() {
        return _menuItem.getIntent();
    }

    @Override
    public int getItemId() {
        return _menuItem.getItemId();
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return _menuItem.getMenuInfo();
    }

    @Override
    public char getNumericShortcut() {
        return _menuItem.getNumericShortcut();
    }

    @Override
    public int getOrder() {
        return _menuItem.getOrder();
    }

    @Override
    public SubMenu getSubMenu() {
        return _menuItem.getSubMenu();
    }

    @Override
    public CharSequence getTitle() {
        return _menuItem.getTitle();
    }

    @Override
    public CharSequence getTitleCondensed() {
        return _menuItem.getTitleCondensed();
    }

    @Override
    public boolean hasSubMenu() {
        return _menuItem.hasSubMenu();
    }

    @Override
    public boolean isActionViewExpanded() {
        return _menuItem.isActionViewExpanded();
    }

    @Override
    public boolean isCheckable() {
        return _menuItem.isCheckable();
    }

    @Override
    public boolean isChecked() {
        return _menuItem.isChecked();
    }

    @Override
    public boolean isEnabled() {
        return _menuItem.isEnabled();
    }

    @Override
    public boolean isVisible() {
        return _menuItem.isVisible();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return _menuItem.setActionProvider(actionProvider);
    }

    @Override
    public MenuItem setActionView(int resId) {
        return _menuItem.setActionView(resId);
    }

    @Override
    public MenuItem setActionView(View view) {
        return _menuItem.setActionView(view);
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return _menuItem.setAlphabeticShortcut(alphaChar);
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        return _menuItem.setCheckable(checkable);
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        return _menuItem.setChecked(checked);
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        return _menuItem.setEnabled(enabled);
    }

    @Override
    public MenuItem setIcon(int resId) {
        // Returns this instead of the wrapped item's result, so a chain started here keeps going
        // through the wrapper.
        _menuItem.setIcon(resId);
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // Unlike the resource-id overload, this returns the wrapped item's own return value.
        return _menuItem.setIcon(icon);
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return _menuItem.setIntent(intent);
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return _menuItem.setNumericShortcut(numericChar);
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        // Throws for every argument, including null, so expand listeners cannot be attached
        // through the wrapper.
        throw new UnsupportedOperationException("This is not supported, use MenuItemCompat.setOnActionExpandListener()");
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        return _menuItem.setOnMenuItemClickListener(menuItemClickListener);
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return _menuItem.setShortcut(numericChar, alphaChar);
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        _menuItem.setShowAsAction(actionEnum);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        // setShowAsAction returns nothing, so the wrapper returns itself to keep the chain going.
        _menuItem.setShowAsAction(actionEnum);
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // The text comes from BaseContext.getStringFromResId, so it follows that context's string
        // lookup instead of the item's own resources.
        _menuItem.setTitle(_context.getStringFromResId(title));
        return this;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        return _menuItem.setTitle(title);
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return _menuItem.setTitleCondensed(title);
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        // Returns the wrapper, so TwoStateMenuItem.setVisible hands back a MenuItemWrapper when
        // the item came from MenuBuilder.
        _menuItem.setVisible(visible);
        return this;
    }
}
