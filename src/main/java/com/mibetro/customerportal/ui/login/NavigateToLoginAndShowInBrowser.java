/*
 * Wraps a browser-opening action as a compound navigation. The navigation counts as having arrived
 * when the activity is either the login or the home activity. Once there, it runs the wrapped
 * action and reports the forward navigation as done. The wrapped action is its only state and is
 * written and read as a single parcelable, so the reader constructor and writeToParcel must stay
 * in step.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;

public class NavigateToLoginAndShowInBrowser implements CompoundNavigation {

    private final ParcelableActivityAction<BaseActivity> _showInBrowserAction;

    public NavigateToLoginAndShowInBrowser(ParcelReader reader) {
        _showInBrowserAction = reader.readMibetroParcelable();
    }

    public NavigateToLoginAndShowInBrowser(ParcelableActivityAction<BaseActivity> showInBrowserAction) {
        _showInBrowserAction = showInBrowserAction;
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity activity) {
        _showInBrowserAction.onAction(activity);
        return NavigationKind.ForwardNavigationDone;
    }

    @Override
    public boolean isTargetActivity(BaseActivity activity) {
        final LifeCycleActivitiesHelper lcHelper = activity.getContext().getLifeCycleActivitiesHelper();
        return lcHelper.isLoginActivity(activity) ||
                lcHelper.isHomeActivity(activity);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeMibetroParcelable(_showInBrowserAction);
    }
}
