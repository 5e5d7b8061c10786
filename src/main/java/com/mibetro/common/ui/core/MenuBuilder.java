/*
 * Builds an activity's options menu. Every title-based add overload ends in the private add, which
 * resolves the localized title through the activity and attaches a click listener that runs an
 * ActivityAction against the builder's activity. It then lets the activity's action-bar helper
 * decide the item's placement and returns the item wrapped in MenuItemWrapper. Convenience methods
 * add the About, Settings, Save, Refresh and Filter entries, and Refresh and Filter require an
 * ActivityWithDataSource. addSubMenu returns a child builder that adds into the submenu, and
 * isContainsItems tells whether this builder added any item.
 */
package com.mibetro.common.ui.core;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.SafeMenuItemClickListener;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.settings.AboutActivity;
import com.mibetro.customerportal.ui.settings.SettingsActivity;

public class MenuBuilder {
    public enum ShowInActionBar {
        NEVER, IF_ROOM, ALWAYS
    }

    private final BaseActivity _activity;
    private final Menu _menu;
    /**
     * Item that owns the submenu when this builder was created by addSubMenu; null for a top-level
     * builder.
     */
    private final MenuItem _menuItem;
    /**
     * Set by add and addToBottomNav only; addSubMenu does not set it on the parent, so a builder
     * that holds only submenus still reports false.
     */
    private boolean _containsItems = false;

    public MenuBuilder(BaseActivity activity, Menu menu) {
        this(activity, menu, null);
    }

    public MenuBuilder(BaseActivity activity, Menu menu, MenuItem menuItem) {
        _activity = activity;
        _menu = menu;
        _menuItem = menuItem;
    }


    /**
     * The listener gets the builder's activity through an unchecked cast to ActivityT, so the
     * action's type must match the activity given to the constructor. Placement is left to the
     * action-bar helper, and the caller receives a MenuItemWrapper rather than the raw item held
     * by the menu.
     */
    private <ActivityT extends BaseActivity> MenuItem add(LS newItemTitle, int iconResourceId,
                                                          ShowInActionBar showInActionBar,
                                                          final ActivityAction<? super ActivityT> listener) {
        _containsItems = true;
        final MenuItem item = _menu.add(_activity.getString(newItemTitle));
        item.setIcon(iconResourceId).setOnMenuItemClickListener(new SafeMenuItemClickListener() {
            @Override
            public void handle() {
                listener.onAction((ActivityT) _activity);
            }
        });
        _activity.getActionBarHelper().prepareMenuItem(item, showInActionBar);
        return MenuItemWrapper.wrap(_activity.getContext(), item);
    }

    /**
     * Only activities with a data source get a filter item, and the check happens before anything
     * is added. A click opens search through onSearchRequested, and addToActionBar places the item
     * with IF_ROOM.
     */
    private MenuItem addFilterMenuItem(int titleResId) {
        if (!(_activity instanceof ActivityWithDataSource)) {
            throw new IllegalStateException(
                    "addFilterMenuItem supported only for ActivityWithDataSource " + _activity);
        }
        return addToActionBar(titleResId, R.drawable.ic_menu_magnifying_glass, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                activity.onSearchRequested();
            }
        });
    }

    public <ActivityT extends BaseActivity> MenuItem add(int titleResId, int iconResource, ShowInActionBar showInActionBar,
                                                         ActivityAction<? super ActivityT> listener) {
        return add(LS.fromResId(titleResId), iconResource, showInActionBar, listener);
    }

    /**
     * true maps to IF_ROOM and false to NEVER, so ALWAYS is reachable only through the
     * ShowInActionBar overload or addSubMenu.
     */
    public <ActivityT extends BaseActivity> MenuItem add(int titleResId, int iconResource, boolean showInActionBar,
                                                         ActivityAction<? super ActivityT> listener) {
        return add(LS.fromResId(titleResId), iconResource,
                showInActionBar ? ShowInActionBar.IF_ROOM : ShowInActionBar.NEVER, listener);
    }


    /**
     * Text-only item: icon 0 and placement NEVER.
     */
    public <ActivityT extends BaseActivity> MenuItem add(int titleResId,
                                                         ActivityAction<? super ActivityT> listener) {
        return add(titleResId, 0, false, listener);
    }

    public <ActivityT extends BaseActivity> MenuItem add(LS title, int iconResource, boolean showInActionBar,
                                                         ActivityAction<? super ActivityT> listener) {
        return add(title, iconResource,
                showInActionBar ? ShowInActionBar.IF_ROOM : ShowInActionBar.NEVER, listener);
    }


    public <ActivityT extends BaseActivity> MenuItem add(LS title,
                                                         ActivityAction<? super ActivityT> listener) {
        return add(title, 0, false, listener);
    }

    public void addAboutMenuItem() {
        addToActionBar(R.string.Cmn_Btn_About, R.drawable.ic_menu_info, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                activity.startActivity(new Intent(activity, AboutActivity.class));
            }
        });
    }

    /**
     * Title for the filter item: ChangeFilter when a filter is applied, SetFilter otherwise.
     */
    public static int getSearchTitleId(boolean isFilterApplied) {
        return isFilterApplied ? R.string.Filter_Btn_ChangeFilter
                : R.string.Filter_Btn_SetFilter;
    }

    public MenuItem addFilterMenuItem(boolean isFilterApplied) {
        return addFilterMenuItem(getSearchTitleId(isFilterApplied));
    }

    public MenuItem addRefreshMenuItem() {
        return addRefreshMenuItem(null);
    }

    /**
     * Swipe-to-refresh is enabled on the activity as soon as the item is built, not when it is
     * clicked. A click first runs beforeLoadListener, if one was given, and only then forces a
     * reload with LoadMode.FORCED, so the listener can change state before the reload reads it.
     */
    public <ActivityT extends BaseActivity> MenuItem addRefreshMenuItem(final ActivityAction<ActivityT> beforeLoadListener) {
        if (!(_activity instanceof ActivityWithDataSource)) {
            throw new IllegalStateException(
                    "addRefreshMenuItem supported only for ActivityWithDataSource " + _activity);
        }
        ((ActivityWithDataSource<?, ?>) _activity).setSwipeRefreshEnabled(true);
        return addToActionBar(R.string.Cmn_Btn_Refresh, R.drawable.ic_menu_refresh, new ActivityAction<ActivityT>() {
            @Override
            public void onAction(ActivityT activity) {
                if (beforeLoadListener != null) {
                    beforeLoadListener.onAction(activity);
                }
                ((ActivityWithDataSource<?, ?>)activity).loadDataAndUpdateUI(
                        ActivityWithDataSource.LoadMode.FORCED);
            }
        });
    }

    public <ActivityT extends BaseActivity> MenuItem addSaveMenuItem(ActivityAction<? super ActivityT> listener) {
        return addToActionBar(R.string.Cmn_Btn_Save, R.drawable.ic_pref_save, listener);
    }

    /**
     * Unlike About, which uses startActivity, Settings is opened through startAppRootActivity.
     */
    public void addSettingsMenuItem(boolean showInActionBar) {
        add(R.string.Cmn_Btn_Options, R.drawable.ic_settings, showInActionBar, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                activity.startAppRootActivity(new Intent(activity, SettingsActivity.class));
            }
        });
    }

    /**
     * The submenu gets group, id and order 0, and its own item is placed by the action-bar helper
     * like any other item. The returned builder keeps that item, so getMenuItem on it gives the
     * submenu's entry.
     */
    public MenuBuilder addSubMenu(int titleResId, int iconResource, ShowInActionBar showInActionBar) {
        SubMenu subMenu = _menu.addSubMenu(0, 0, 0, titleResId).setIcon(iconResource);
        _activity.getActionBarHelper().prepareMenuItem(subMenu.getItem(), showInActionBar);
        return new MenuBuilder(_activity, subMenu, subMenu.getItem());
    }

    /**
     * An icon id of 0 raises IllegalArgumentException before anything is added, so the menu is
     * left unchanged. Valid ids go through the boolean overload with true, which means IF_ROOM.
     */
    public <ActivityT extends BaseActivity> MenuItem addToActionBar(int newItemTitleId, int iconResourceId,
                                                                    ActivityAction<? super ActivityT> listener) {
        if (iconResourceId == 0) {
            throw new IllegalArgumentException("Valid iconResource ID is expected instead of 0");
        }
        return add(newItemTitleId, iconResourceId, true, listener);
    }

    /**
     * Bottom-navigation entries carry an explicit item id and get no click listener and no
     * action-bar placement, so the caller must react to a selection by matching that id.
     */
    public <ActivityT extends BaseActivity> MenuItem addToBottomNav(int newItemId, LS newItemTitle,
                                                                    int iconResourceId) {
        _containsItems = true;
        final MenuItem item = _menu.add(0, newItemId, 0, _activity.getString(newItemTitle));
        item.setIcon(iconResourceId);
        return MenuItemWrapper.wrap(_activity.getContext(), item);
    }

    /**
     * Passes the same title for both states, so only the icon changes when highlighted.
     */
    public <ActivityT extends BaseActivity> TwoStateMenuItem addTwoState(
            LS title, int normalStateIconResourceId, int highlightedStateIconResourceId,
            ActivityAction<? super ActivityT> listener) {
        return addTwoState(title, title, normalStateIconResourceId, highlightedStateIconResourceId, listener);
    }

    public <ActivityT extends BaseActivity> TwoStateMenuItem addTwoState(
            LS normalStateTitle, LS highlightedStateTitle,
            int normalStateIconResourceId, int highlightedStateIconResourceId,
            ActivityAction<? super ActivityT> listener) {
        // The item is added and given its listener first; wrapping then records its current title
        // and icon as the normal state.
        final MenuItem item = add(normalStateTitle, normalStateIconResourceId, ShowInActionBar.IF_ROOM, listener);
        return TwoStateMenuItem.wrap(_activity, item, highlightedStateTitle, highlightedStateIconResourceId);
    }

    public MenuItem getMenuItem() {
        return _menuItem;
    }

    public boolean isContainsItems() {
        return _containsItems;
    }
}
