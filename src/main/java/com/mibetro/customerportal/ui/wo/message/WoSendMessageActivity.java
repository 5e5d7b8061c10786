/*
 * Screen for writing and sending a message about a work order. show passes the work order and a
 * flag. DataHolder.createDataHolder seeds the editable UIDataHolder with the default recipient,
 * and onFillUIImpl shows or hides the email fields based on the recipient. The user can pick
 * another recipient through RecipientListActivity, and the choice returns through onOkResult. On
 * send, the input is validated and copied into UIDataHolder, and saveImpl sends a
 * SendWoMessageMessage in the background before closing with OK.
 */
package com.mibetro.customerportal.ui.wo.message;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.wo.WoTimeline;
import com.mibetro.customerportal.ui.wo.assignee.AssigneeHelper;

import java.util.LinkedHashMap;

public class WoSendMessageActivity
  extends
  ActivityWithDataHolder<WoSendMessageActivity.UIDataHolder, WoSendMessageActivity.DataHolder, WoSendMessageActivity.DataSource> {

  /**
   * Upper bound on message length, applied to the message input as an input filter.
   */
  private static final int MESSAGE_MAX_LENGTH = 3072;
  private static final String INTENT_WO = "wo";
  /**
   * When true, the explanatory instruction text is hidden.
   */
  private static final String INTENT_IS_INTENTIONAL_ACTION = "isIntentionalAction";

  private WoTimeline _wo;
  private boolean _isIntentionalAction;

  private TextView _instructionText;
  private LabelValueLayout _recipientField;
  private LabelValueLayout _emailField;
  private TextInputLayout _emailInputLayout;
  private EditText _emailInput;
  private TextInputLayout _messageInputLayout;
  private EditText _messageInput;

  public static void show(BaseActivity activity, WoTimeline wo, boolean isIntentionalAction) {
    Intent intent = new Intent(activity, WoSendMessageActivity.class);
    IntentHelper.putExtra(intent, INTENT_WO, wo);
    intent.putExtra(INTENT_IS_INTENTIONAL_ACTION, isIntentionalAction);
    activity.startActivity(intent);
  }

  @Override
  public DataSource createDataSource(Intent intent) {
    return new DataSource();
  }

  @Override
  public void createUI() {
    setContentView(R.layout.activity_send_message);

    _instructionText = findViewById(R.id.send_message_instruction);
    _recipientField = findViewById(R.id.send_message_recipient);
    _emailField = findViewById(R.id.send_message_email);
    _emailInputLayout = findViewById(R.id.send_message_email_layout);
    _emailInput = findViewById(R.id.send_message_email_input);

    _messageInputLayout = findViewById(R.id.send_message_message_layout);
    _messageInput = findViewById(R.id.send_message_message);
  }

  @Override
  public void fillDataHolder(final UIDataHolder dataHolder) {
    // Copies both inputs into the holder, including the email when that field is hidden.
    // SendWoMessageMessage then ignores the email unless the recipient needs it.
    dataHolder.setEmail(_emailInput.getStringValue());
    dataHolder.setMessage(_messageInput.getStringValue());
  }

  @Override
  public boolean fillValidationUi(UIDataHolder dataHolder) {
    // The email checks apply only to a custom recipient. The LinkedHashMap keeps the Required
    // check ahead of the InvalidEmail check.
    boolean validationResult = ValidationMessageBuilder.checkInputLayoutValid(
      _emailInputLayout, new LinkedHashMap<String, Boolean>() {{
        put(getStringFromResId(R.string.Cmn_Validation_Required), (dataHolder.getRecipient().isCustomEmailAddress() && Tools.isEmpty(dataHolder.getEmail())));
        put(getStringFromResId(R.string.Cmn_Validation_InvalidEmail), (dataHolder.getRecipient().isCustomEmailAddress() && !Validation.isValidEmailsList(dataHolder.getEmail())));
      }});
    validationResult &= ValidationMessageBuilder.checkInputLayoutValid(_messageInputLayout, getStringFromResId(R.string
      .Cmn_Validation_Required), Tools.isEmpty(dataHolder.getMessage()));
    // The field checks above always run, so every failing field is marked, and the result is then
    // combined with the base class result.
    return super.fillValidationUi(dataHolder) && validationResult;
  }

  @Override
  public BackButtonStyle getBackButtonStyle() {
    return BackButtonStyle.BACK_CLOSE;
  }

  @Override
  public TitleProvider<? super DataHolder> getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_SendMessage);
  }

  @Override
  public View getViewToFocus(DataHolder data) {
    // Puts the cursor where the user must type first. That is the address for a custom recipient,
    // and the message otherwise.
    return getUiDataHolder().getRecipient().isCustomEmailAddress() ? _emailInput : _messageInput;
  }

  @Override
  public void init(Intent intent) {
    super.init(intent);
    _wo = IntentHelper.getParcelableExtra(intent, INTENT_WO);
    // Defaults to false when the extra is absent, which keeps the instruction text visible.
    _isIntentionalAction = intent.getBooleanExtra(INTENT_IS_INTENTIONAL_ACTION, false);
  }

  @Override
  public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
    super.onCreateOptionsMenu(menuBuilder);
    // Adds a dedicated Send item. shouldShowSaveMenuItem returns false so the standard save item
    // does not appear beside it.
    addCustomSaveMenuItem(menuBuilder, LS.fromResId(R.string.Cmn_Btn_Send), R.drawable.ic_send);
  }

  @Override
  public void onFillUIImpl(DataHolder dataHolder, final UIDataHolder uiDataHolder) {
    super.onFillUIImpl(dataHolder, uiDataHolder);

    // Instructions. Hide for intentional action
    _instructionText.setVisibility(_isIntentionalAction ? View.GONE : View.VISIBLE);
    // The instruction text varies with whether the work order is unassigned.
    _instructionText.setText(getStringFromResId(AssigneeHelper.isUnassigned(_wo) ? R.string
      .Wo_DlgMsg_MessageToUnassignedWo : R.string.Wo_DlgMsg_MessageToAssigneeWithoutEmail));

    // Recipient
    _recipientField.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_SendMessageTo));
    _recipientField.getValueView().setText(getString(uiDataHolder.getRecipient().getDisplayableName(getContext().getThemeSettings())));
    // A null listener removes the edit action when there is nothing else to choose, for example
    // when only the custom address is available.
    _recipientField.setEditBtnClickListener(!canChangeRecipient() ? null : new SafeClickListener() {
      @Override
      public void handle() {
        RecipientListActivity.show(WoSendMessageActivity.this, Recipient.getAvailableRecipients(_wo), RequestCodes.SELECT_RECIPIENT);
      }
    });

    // Suggested recipient's email
    _emailField.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_EmailAddress));
    _emailField.getValueView().setText(uiDataHolder.getRecipient().getPredefinedEmail());
    // Shown only for a predefined address, and only if the theme allows showing assignee contact
    // details.
    _emailField.setVisibility((uiDataHolder.getRecipient().isPredefinedEmailAddress() && getContext().getThemeSettings().isDisplayAssigneeContactInfo()) ? View.VISIBLE : View.GONE);

    // Custom recipient's email
    _emailInput.setStringValue(uiDataHolder.getEmail());
    _emailInputLayout.setLabelAndHint(LS.fromResId(R.string.Wo_CellTitle_EmailAddress), LS.fromResId(R.string.Cmn_Hint_Required_1,  LS.fromResId(R.string.Wo_CellTitle_EmailAddress)));
    _emailInputLayout.setVisibility(uiDataHolder.getRecipient().isCustomEmailAddress() ? View.VISIBLE : View.GONE);

    // Message
    _messageInput.setStringValue(uiDataHolder.getMessage());
    _messageInput.setMaxLengthFilter(MESSAGE_MAX_LENGTH);
    _messageInputLayout.setLabelAndHint(LS.fromResId(R.string.Wo_CellTitle_Message), LS.fromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.Wo_Hint_TypeYourMessage)));
  }

  @Override
  public void onOkResult(int requestCode, Intent data) {
    super.onOkResult(requestCode, data);
    // Changes a clone rather than the live holder, then installs the clone as the new holder. The
    // first-fill state is reset afterward, so the screen is filled again for the new recipient.
    if (RequestCodes.SELECT_RECIPIENT == requestCode) {
      UIDataHolder uiDataHolderClone = getUiDataHolderClone();
      uiDataHolderClone.setRecipient(RecipientListActivity.getResult(data));
      setDataHolder(uiDataHolderClone);
      resetFirstFillUIPersistent();
    }
  }

  @Override
  public void saveImpl(final WoSendMessageActivity.UIDataHolder dataHolder) {
    // The request runs on a background job, and the screen closes with OK only in handleResult
    // after the send finishes.
    executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
      @Override
      public void handleResult(BaseActivity activity) {
        activity.finishWithOK();
      }

      @Override
      public void makeBackgroundJobImpl() {
        // Passes the typed email together with the recipient. SendWoMessageMessage decides whether
        // the email or the network recipient is used.
        getContext().getHttpClient().sendMessage(
          new SendWoMessageMessage(_wo, dataHolder.getMessage(), dataHolder.getEmail(), dataHolder.getRecipient()));
      }
    });
  }

  @Override
  public boolean shouldShowSaveMenuItem() {
    return false;
  }

  private boolean canChangeRecipient() {
    // The custom option is always in the list, so more than one entry means at least one assignee
    // option exists.
    return Recipient.getAvailableRecipients(_wo).size() > 1;
  }

  /**
   * No data is loaded. It only creates an empty DataHolder, and the editable state lives in
   * UIDataHolder.
   */
  public static class DataSource
    extends EmptyDataSource<DataHolder> {

    public DataSource() {
    }

    public DataSource(ParcelReader reader) {
      super(reader);
    }

    @Override
    public DataHolder createEmptyDataHolder() {
      return new DataHolder();
    }
  }

  public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

    public DataHolder() {
    }

    public DataHolder(ParcelReader reader) {
      super(reader);
    }

    public DataHolder(DataHolder dataHolder) {
      super(dataHolder);
    }

    @Override
    public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
      WoTimeline wo = IntentHelper.getParcelableExtra(intent, INTENT_WO);
      return new UIDataHolder(Recipient.getDefaultRecipient(wo));
    }
  }

  /**
   * Holds the editable state: the chosen recipient, the typed email and the message. The email and
   * message stay null until fillDataHolder copies the inputs.
   */
  public static class UIDataHolder extends BaseDataHolder {

    private Recipient _recipient;
    private String _email;
    private String _message;

    public UIDataHolder(Recipient recipient) {
      _recipient = recipient;
    }

    /**
     * Reads in the same order that writeToParcel writes: base state, then recipient, email and
     * message.
     */
    public UIDataHolder(ParcelReader reader) {
      super(reader);
      _recipient = reader.readMibetroParcelable();
      _email = reader.readString();
      _message = reader.readString();
    }

    public String getEmail() {
      return _email;
    }

    public String getMessage() {
      return _message;
    }

    public Recipient getRecipient() {
      return _recipient;
    }

    public void setEmail(String email) {
      _email = email;
    }

    public void setMessage(String message) {
      _message = message;
    }

    public void setRecipient(Recipient recipient) {
      _recipient = recipient;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
      super.writeToParcel(writer);
      writer.writeMibetroParcelable(_recipient);
      writer.writeString(_email);
      writer.writeString(_message);
    }
  }
}
