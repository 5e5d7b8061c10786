/*
 * Dispatch entry point that needs no data of its own. It gives the base notifications-dispatch
 * activity an empty data source and, as its details action, a parcelable action that opens the
 * home screen.
 */
package com.mibetro.customerportal.ui;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.corrigonet.ui.notifications.BaseNotificationsDispatchActivity;

public class LaunchDispatchActivity extends BaseNotificationsDispatchActivity<EmptyDataSource.SimpleEmptyDataSource, IDataHolder> {
    @Override
    public EmptyDataSource.SimpleEmptyDataSource createDataSource(Intent params) {
        return new EmptyDataSource.SimpleEmptyDataSource();
    }

    @Override
    public ParcelableDelegatedUIAction<? extends BaseActivity> getDetailsAction() {
        return new NavigateToHomeAction();
    }

    public static class NavigateToHomeAction extends SimpleDelegatedUIAction<BaseActivity> {
        public NavigateToHomeAction() {
        }

        /**
         * Rebuilds the action from a parcel. The no-argument constructor is the one used when the
         * action is first created in getDetailsAction.
         */
        public NavigateToHomeAction(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void showUI(BaseActivity act) {
            // Home navigation is left to the lifecycle helper on the activity's context, which is
            // passed the acting activity.
            act.getContext().getLifeCycleActivitiesHelper().navigateToHome(act);
        }
    }
}
