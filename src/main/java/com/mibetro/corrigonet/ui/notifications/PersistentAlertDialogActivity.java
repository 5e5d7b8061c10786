package com.mibetro.corrigonet.ui.notifications;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PersistentAlertDialog as a full activity, so the dialog travels as a parceled intent
 * extra rather than as a window owned by another screen. init unpacks the dialog, createUI asks it
 * for its buttons and builds one Android button per entry, and onFillUI sets the message, labels
 * and click handlers. The two button lists are matched by index, so createUI must run before
 * onFillUI.
 */
public class PersistentAlertDialogActivity extends ActivityWithEmptyDataSource {

  private static final String INTENT_DIALOG = "dialog";

  private TextView _msg;
  private LinearLayout _btnContainer;
  /**
   * Parallel to _dialogButtons: entry i is the view for dialog button i.
   */
  private List<Button> _buttons = new ArrayList<Button>();
  private PersistentAlertDialog<BaseActivity> _dialog;
  /**
   * Filled once, in createUI, by the dialog itself.
   */
  private List<DialogButton<? super BaseActivity>> _dialogButtons = new ArrayList<DialogButton<? super BaseActivity>>();

  /**
   * The dialog is carried through IntentHelper as an extra; ShowUnsavedDataDialog, for example,
   * brings its details action along this way.
   */
  public static void show(BaseActivity activity, PersistentAlertDialog<BaseActivity> dialog) {
    Intent intent = new Intent(activity, PersistentAlertDialogActivity.class);
    IntentHelper.putExtra(intent, INTENT_DIALOG, dialog);
    activity.startActivity(intent);
  }

  @Override
  public void createUI() {
    setContentView(R.layout.alert_dialog);
    _msg = (TextView) findViewById(R.id.notification_dispatch_message);
    _btnContainer = (LinearLayout) findViewById(R.id.notification_dispatch_btn_container);
    _dialog.createDialogButtons(_dialogButtons);
    // With more than two buttons, each takes the full width in a vertical stack. With one or two,
    // they share a row at zero width and weight 1, so two buttons each take half.
    boolean stack = _dialogButtons.size() > 2;
    for (DialogButton<? super BaseActivity> dialogButton : _dialogButtons) {
      Button button = new Button(this);
      LinearLayout.LayoutParams layoutParams;
      if (stack) {
        layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      } else {
        layoutParams = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
      }
      button.setLayoutParams(layoutParams);
      _btnContainer.addView(button);
      _buttons.add(button);
    }
    // Uses the same more-than-two threshold as stack, so the orientation matches the layout params
    // chosen above.
    _btnContainer.setOrientation(_dialogButtons.size() > 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
  }

  @Override
  public TitleProvider<? super IDataHolder> getTitleProvider() {
    return StaticTitleProvider.fromLS(_dialog.getTitle());
  }

  @Override
  public void init(Intent intent) {
    super.init(intent);
    // Expects the dialog that show stored under the same key; createUI and getTitleProvider rely
    // on it afterwards.
    _dialog = (PersistentAlertDialog<BaseActivity>) IntentHelper.getParcelableExtra(intent, INTENT_DIALOG);
  }

  @Override
  public void onFillUI(IDataHolder dataHolder) {
    super.onFillUI(dataHolder);
    _msg.setText(getString(_dialog.getMessage()));
    for (int i = 0; i < _dialogButtons.size(); i++) {
      final DialogButton dialogButton = _dialogButtons.get(i);
      Button button = _buttons.get(i);
      button.setText(getString(dialogButton.getLabel()));
      // Each listener captures its own final dialogButton, so button i always fires dialog button
      // i with this activity.
      button.setOnClickListener(new SafeClickListener() {
        @Override
        public void handle() {
          dialogButton.onClick(PersistentAlertDialogActivity.this);
        }
      });
    }
  }

}
