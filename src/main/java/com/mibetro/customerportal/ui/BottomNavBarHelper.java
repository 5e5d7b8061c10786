/*
 * Builds and updates the bottom tab bar for one activity and turns tab taps into navigation
 * objects. onCreateBottomNavigationMenu fills the menu, inflates the notifications badge and sets
 * the tap listener, but leaves the bar disabled. onPrepareBottomNavigationMenu then enables it,
 * re-checks the current tab, refreshes the badge count and restyles labels, so it has to run after
 * create. Each tab navigation first targets DashboardActivity and then does its own forward step,
 * such as opening a list or starting the request wizard.
 */
package com.mibetro.customerportal.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeNavigationItemSelectedListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.common.utils.tools.UITools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.CheckBulkVerificationTask;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.notifications.NotificationsListActivity;
import com.mibetro.customerportal.ui.wo.WoListActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavBarHelper {
    private final BaseActivity _activity;
    private final BottomNavigationView _nav;

    public BottomNavBarHelper(BaseActivity activity) {
        _activity = activity;
        // The view may be null when the layout has no bottom bar, so every public method checks
        // _nav before touching it.
        _nav = _activity.findViewById(R.id.bottom_navigation_view);
    }

    /**
     * Walks every view under the bar and gives each label end ellipsis and centered gravity. The
     * badge count text is skipped so its own layout stays as it is.
     */
    private void fixEllipsize() {
        UITools.visitViewsTree(_nav, new UITools.ViewVisitor() {
            @Override
            public void visit(View view) {
                if (view instanceof TextView) {
                    if (view.getId() == R.id.notifications_badge_text)
                        return;

                    TextView navItemTv = (TextView) view;
                    navItemTv.setEllipsize(TextUtils.TruncateAt.END);
                    navItemTv.setGravity(Gravity.CENTER);
                }
            }
        });
    }

    /**
     * These values are both the menu item IDs and the IDs used to find item views, as the
     * notifications item lookup in onCreateBottomNavigationMenu shows.
     */
    private static final int HOME_ITEM_ID = 1;
    private static final int NEW_REQUEST_ITEM_ID = 2;
    private static final int REQUESTS_ITEM_ID = 3;
    private static final int NOTIFICATIONS_ITEM_ID = 4;

    private static final int MAX_NOTIFICATIONS_COUNT = 9;

    /**
     * Caps the shown count at MAX_NOTIFICATIONS_COUNT and marks overflow with a plus: 5 gives "5"
     * and 12 gives "9+".
     */
    public static LS getNotificationsBadgeText(int notificationCount) {
        return LS.fromFormatString(notificationCount > MAX_NOTIFICATIONS_COUNT ? "{0}+" : "{0}", LS.formatInteger(Math.min(notificationCount, MAX_NOTIFICATIONS_COUNT)));
    }

    /**
     * id is the tab to show as checked. isRoot is true when the activity is that tab's own top
     * screen, and only then does tapping the same tab again do nothing.
     */
    public static class SelectedBottomNavItem {
        public int id;
        public boolean isRoot;

        public SelectedBottomNavItem(int id, boolean isRoot) {
            this.id = id;
            this.isRoot = isRoot;
        }
    }

    /**
     * A timeline counts under Requests or Notifications depending on its flag, and is never a
     * root. Any other activity gets null, so no tab is checked and re-taps are not ignored.
     */
    private static SelectedBottomNavItem getSelectedItem(BaseActivity activity) {
        if (activity instanceof DashboardActivity) {
            return new SelectedBottomNavItem(HOME_ITEM_ID, true);
        } else if (activity instanceof WoListActivity) {
            return new SelectedBottomNavItem(REQUESTS_ITEM_ID, true);
        } else if (activity instanceof NotificationsListActivity) {
            return new SelectedBottomNavItem(NOTIFICATIONS_ITEM_ID, true);
        } else if (activity instanceof WoTimelineActivity) {
            int id = ((WoTimelineActivity) activity).isShowAsRequestsTab() ? REQUESTS_ITEM_ID : NOTIFICATIONS_ITEM_ID;
            return new SelectedBottomNavItem(id, false);
        }
        //unknown
        return null;
    }

    public void onCreateBottomNavigationMenu() {
        if (_activity.hasBottomNavigation() && _nav != null) {
            // A null tint list makes the bar draw the icons in their own colors.
            _nav.setItemIconTintList(null);
            Menu menu = _nav.getMenu();
            // Clearing first keeps repeated calls from adding the same items twice.
            menu.clear();
            // The bar stays disabled until onPrepareBottomNavigationMenu enables it, and the
            // listener drops taps while it is disabled.
            _nav.setEnabled(false);

            MenuBuilder builder = new MenuBuilder(_activity, _nav.getMenu());
            builder.addToBottomNav(HOME_ITEM_ID, LS.fromResId(R.string.BottomNavBar_Btn_Home), R.drawable.ic_tab_home);
            // The New tab is added only when the user's data allows creating requests.
            if (_activity.getContext().getUserData().isRequestCreationEnabled())
                builder.addToBottomNav(NEW_REQUEST_ITEM_ID, LS.fromResId(R.string.BottomNavBar_Btn_New), R.drawable.ic_tab_new_request);
            builder.addToBottomNav(REQUESTS_ITEM_ID, LS.fromResId(R.string.BottomNavBar_Btn_Requests), R.drawable.ic_tab_requests);
            builder.addToBottomNav(NOTIFICATIONS_ITEM_ID, LS.fromResId(R.string.BottomNavBar_Btn_Notifications), R.drawable.ic_tab_notifications);

            final SelectedBottomNavItem selectedItem = getSelectedItem(_activity);
            if (_nav.getMenu().size() > 0 && selectedItem != null) {
                _nav.getMenu().findItem(selectedItem.id).setChecked(true);
            }

            // The badge layout is inflated into the notifications item view, which is found by its
            // menu item ID. onPrepareBottomNavigationMenu later finds the badge by this inflated
            // layout.
            BottomNavigationItemView notifsItemView = _nav.findViewById(NOTIFICATIONS_ITEM_ID);
            LayoutInflaterWrapper.getInstance(_activity).inflate(R.layout.notifications_badge, notifsItemView);

            // The bar is hidden when it has no visible items.
            _nav.setVisibility(_nav.getMenu().hasVisibleItems() ? View.VISIBLE : View.GONE);

            _nav.setOnNavigationItemSelectedListener(new SafeNavigationItemSelectedListener() {
                @Override
                public Boolean handle(MenuItem item) {
                    // ignore if already on this tab
                    if (_nav.getSelectedItemId() == item.getItemId() && selectedItem != null && selectedItem.isRoot) {
                        return false;
                    }

                    //avoid multiple click
                    if (!_nav.isEnabled())
                        return false;

                    // Disabling before dispatch blocks a second tap while navigation is in
                    // progress. The bar stays disabled until onPrepareBottomNavigationMenu is
                    // called with true.
                    _nav.setEnabled(false);
                    switch (item.getItemId()) {
                        case HOME_ITEM_ID:
                            _activity.applyCompoundNavigation(new ShowHomeTab());
                            break;
                        case REQUESTS_ITEM_ID:
                            _activity.applyCompoundNavigation(new ShowRequestsListTab());
                            break;
                        case NEW_REQUEST_ITEM_ID:
                            // The same action type is given for both action arguments, so the
                            // outcome of the location request does not change what runs next.
                            _activity.checkRequestPermissionForAction(Permission.LOCATION, new StartCreateWoWizardAction(),
                                    new StartCreateWoWizardAction(), PermissionRequestMode.DIALOG_SKIP_DENIED_FOREVER);
                            break;
                        case NOTIFICATIONS_ITEM_ID:
                            _activity.applyCompoundNavigation(new ShowNotificationsTab());
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
    }

    public void onPrepareBottomNavigationMenu(boolean isEnabled) {
        if (_activity.hasBottomNavigation() && _nav != null) {
            // The caller decides whether taps are accepted again. This is what clears the disable
            // set by a tap or by menu creation.
            _nav.setEnabled(isEnabled);

            final SelectedBottomNavItem selectedItem = getSelectedItem(_activity);
            if (_nav.getMenu().size() > 0 && selectedItem != null) {
                _nav.getMenu().findItem(selectedItem.id).setChecked(true);
            }


            int notificationsCount = _activity.getContext().getWoNotificationsManager().getNotSeenNotificationsCount();

            View notifBadge = _nav.findViewById(R.id.notifications_badge);
            TextView notifNumText = _nav.findViewById(R.id.notifications_badge_text);
            // The badge exists only after onCreateBottomNavigationMenu inflated it. A count of 0
            // hides it, but its text is still updated.
            if ( notifBadge != null) {
                notifBadge.setVisibility(notificationsCount > 0 ? View.VISIBLE : View.GONE);
                notifNumText.setText(_activity.getString(getNotificationsBadgeText(notificationsCount)));
            }

            // Labels are restyled on every prepare call, so views rebuilt since the last pass are
            // covered too.
            fixEllipsize();
        }
    }

    public void setVisibility(int visibility) {
        if (_activity.hasBottomNavigation() && _nav != null) {
            _nav.setVisibility(visibility);
        }
    }

    /**
     * Runs the bulk verification task, and when that task wants to start the wizard it is given
     * ShowNewRequestTab. The wizard therefore opens through the same dashboard navigation as the
     * other tabs.
     */
    public static class StartCreateWoWizardAction extends SimpleActivityAction<ActivityWithDataSource<?, ?>> {
        public StartCreateWoWizardAction() {}

        public StartCreateWoWizardAction(ParcelReader in) {
            super(in);
        }

        @Override
        public void onAction(ActivityWithDataSource<?, ?> activity) {
            activity.executeTask(new CheckBulkVerificationTask(null) {
                @Override
                public CompoundNavigation getStartWizardNavigation() {
                    return new BottomNavBarHelper.ShowNewRequestTab();
                }
            });
        }
    }

    /**
     * Every tab navigation targets DashboardActivity. Subclasses only add the forward step that
     * runs after it.
     */
    public static abstract class BaseShowTabNavigation extends BaseSimpleTargetNavigation {

        public BaseShowTabNavigation() {
            super(DashboardActivity.class);
        }

        public BaseShowTabNavigation(ParcelReader in) {
            super(in);
        }

    }

    public static class ShowHomeTab extends BaseShowTabNavigation {
        public ShowHomeTab() {
        }

        private ShowHomeTab(ParcelReader in) {
            super(in);
        }

        @Override
        public NavigationKind doForwardNavigation(BaseActivity sourceActivity) {
            // Reaching the dashboard already shows Home, so no further screen is opened.
            return NavigationKind.NoNavigation;
        }
    }

    public static class ShowRequestsListTab extends BaseShowTabNavigation {
        public ShowRequestsListTab() {
        }

        private ShowRequestsListTab(ParcelReader in) {
            super(in);
        }

        @Override
        public NavigationKind doForwardNavigation(BaseActivity sourceActivity) {
            WoListActivity.show(sourceActivity, false);
            return NavigationKind.ForwardNavigationDone;
        }
    }

    public static class ShowNewRequestTab extends BaseShowTabNavigation {
        public ShowNewRequestTab() {
        }

        private ShowNewRequestTab(ParcelReader in) {
            super(in);
        }

        @Override
        public NavigationKind doForwardNavigation(final BaseActivity activity) {
            // If no work zone is online, an error is shown and nothing opens, because a request
            // could not be placed anywhere.
            if (!activity.getContext().getPrefManager().hasOnlineWorkZones()) {
                activity.error(R.string.CreateWo_DlgMsg_AllLocationsOffline);
                return NavigationKind.NoNavigation;
            }

            // The wizard start is built in the task's background job from the current activity's
            // class and the loading context. The forward step is reported as done as soon as the
            // task is queued, not when the wizard opens.
            activity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                    return CreateWoWizard.startWizard(activity.getClass(), loadingContext, null);
                }
            });
            return NavigationKind.ForwardNavigationDone;
        }
    }

    public static class ShowNotificationsTab extends BaseShowTabNavigation {
        public ShowNotificationsTab() {
        }

        private ShowNotificationsTab(ParcelReader in) {
            super(in);
        }

        @Override
        public NavigationKind doForwardNavigation(BaseActivity sourceActivity) {
            // Opens the notifications list from the current activity and reports the forward step
            // as done.
            NotificationsListActivity.show(sourceActivity);
            return NavigationKind.ForwardNavigationDone;
        }
    }
}
