package com.mibetro.corrigonet.ui.notifications;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.customerportal.R;

import java.util.List;

/**
 * Entry activity for opening a notification's details. It shows no content of its own and only
 * routes the user to the details action that a subclass supplies. When the user is logged out,
 * createUI sends them to login carrying that action, to run either before or after login as the
 * subclass chooses. Once data has loaded, it goes home with the action if the user preferences say
 * the previous screen is safe to leave. Otherwise it opens a persistent warning about discarding
 * unsaved data and finishes itself.
 */
public abstract class BaseNotificationsDispatchActivity<DataSourceT extends DataSource<? extends DataHolderT>,
    DataHolderT extends IDataHolder>
    extends ActivityWithDataSource<DataSourceT, DataHolderT> {

  /**
   * Read once in init from the user preferences, so a later change of the preference does not
   * affect this instance.
   */
  private boolean _isPrevActivitySafeForNotifications;

  @Override
  public void init(Intent intent) {
    super.init(intent);
    _isPrevActivitySafeForNotifications = getContext().getUserPrefManager().isPrevActivitySafeForNotifications();
  }

  @Override
  public void createUI() {
    ParcelableDelegatedUIAction<? extends BaseActivity> detailsAction = getDetailsAction();
    // createUI does nothing for a logged-in user.
    if (!getContext().isLoggedIn()) {
      if (isPreLoginDetailsAction()) {
        getContext().getLifeCycleActivitiesHelper().navigateToLogin(this, detailsAction);
      } else {
        getContext().getLifeCycleActivitiesHelper().navigateToLoginWithPostLoginNav(this, detailsAction);
      }
    }
  }

  @Override
  public boolean isPreLoginActivity() {
    return true;
  }

  public boolean isPreLoginDetailsAction() {
    // The default false routes logged-out users through navigateToLoginWithPostLoginNav; a
    // subclass returns true to use navigateToLogin instead.
    return false;
  }


  @Override
  public TitleProvider<? super IDataHolder> getTitleProvider() {
    // Empty title, since this activity only dispatches and shows no content.
    return StaticTitleProvider.fromLS(LS.EMPTY_STRING);
  }

  public abstract ParcelableDelegatedUIAction<? extends BaseActivity> getDetailsAction();

  @Override
  public void onFillUI(DataHolderT dataHolder) {
    super.onFillUI(dataHolder);
    ParcelableDelegatedUIAction<? extends BaseActivity> detailsAction = getDetailsAction();
    if (_isPrevActivitySafeForNotifications) {
      getContext().getLifeCycleActivitiesHelper().navigateToHome(this, detailsAction);
    } else {
      // Navigate to dialog and finish current activity
      PersistentAlertDialogActivity.show(this, new ShowUnsavedDataDialog(detailsAction));
      finish();
    }
  }

  /**
   * Parcelable warning dialog with two buttons. Proceed goes home with the saved details action;
   * Cancel finishes the hosting activity with an OK result.
   */
  public static class ShowUnsavedDataDialog extends PersistentAlertDialog<BaseActivity> {

    private final ParcelableDelegatedUIAction<? extends BaseActivity> _detailsAction;

    public ShowUnsavedDataDialog(ParcelReader src) {
      super(src);
      // Reads the details action after the superclass state, matching the order in writeToParcel.
      _detailsAction = src.readMibetroParcelable();
    }

    public ShowUnsavedDataDialog(ParcelableDelegatedUIAction<? extends BaseActivity> detailsAction) {
      super(LS.fromResId(R.string.Cmn_DlgTitle_Warning), LS.fromResId(R.string.Cmn_DlgMsg_UnsavedDataDiscard));
      _detailsAction = detailsAction;
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
      buttons.add(new DialogButton<BaseActivity>(DialogButton.PROCEED_LABEL, new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
        @Override
        public void onClick(BaseActivity activity) {
          activity.getContext().getLifeCycleActivitiesHelper().navigateToHome(activity, _detailsAction);
        }
      }));
      buttons.add(new DialogButton<BaseActivity>(DialogButton.CANCEL_LABEL, new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
        @Override
        public void onClick(BaseActivity activity) {
          activity.finishWithOK();
        }
      }));
    }

    @Override
    public void writeToParcel(ParcelWriter dst) {
      super.writeToParcel(dst);
      dst.writeMibetroParcelable(_detailsAction);
    }

  }

}
