/*
 * Collects the work order's contact id, name and "at" value, and pushes a change to the server
 * when the wizard has already finished. start opens the contact editor. UpdateContactResultHandler
 * converts the editor's ContactData into a parcelable ContactDataHolder. ResultHandler copies the
 * holder onto a clone of the wizard data, sends UpdateContactMessage when the wizard is finished,
 * and returns to the parent handler. isContactStepRequired lets callers decide from the theme
 * settings whether this step must run at all.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.staticdata.ContactModificationMode;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.BaseUpdateWizardStateMessage;
import com.mibetro.customerportal.ui.createwo.BaseWizardActivityResultHandler;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.contact.ContactData;
import com.mibetro.customerportal.ui.createwo.contact.EditContactActivity;

public class ContactStep extends AbstractStep<CreateWoDataHolder, ContactStep.ContactDataHolder> {
  public ContactStep() {
  }

  private ContactStep(ParcelReader pr) {
    super(pr);
  }

  /**
   * Returns true when either setting is Forced, or when a setting is Enabled and its value is
   * still empty. For example, with the name mode Enabled, an empty contact name and the "at" mode
   * neither Forced nor Enabled, the third clause makes it true. With a non-empty name in the same
   * setup it returns false.
   */
  public static boolean isContactStepRequired(BaseContext context, CreateWoDataHolder clone) {
    ThemeSettings themeSettings = context.getThemeSettings();
    return themeSettings.getModifyRequestContact() == ContactModificationMode.Forced ||
        themeSettings.getModifyRequestContactAt() == ContactModificationMode.Forced ||
        (themeSettings.getModifyRequestContact() == ContactModificationMode.Enabled && Tools.isEmpty(clone.getContactName())) ||
        (themeSettings.getModifyRequestContactAt() == ContactModificationMode.Enabled && Tools.isEmpty(clone.getContactAt()));
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity ui) {
        EditContactActivity.show(ui, new ContactData(getWizardData()), new UpdateContactResultHandler(ContactStep.this));
      }
    };
  }


  public static class ContactDataHolder implements MibetroParcelable {
    private final int _contactId;
    private final String _contactName;
    private final String _contactAt;

    public ContactDataHolder(int contactId, String contactName, String contactAt) {
      _contactId = contactId;
      _contactName = contactName;
      _contactAt = contactAt;
    }

    /**
     * Reads the id, then "at", then the name. writeToParcel must keep this same order, or the two
     * strings swap.
     */
    private ContactDataHolder(ParcelReader pr) {
      _contactId = pr.readInt();
      _contactAt = pr.readString();
      _contactName = pr.readString();
    }

    public String getContactAt() {
      return _contactAt;
    }

    public int getContactId() {
      return _contactId;
    }

    public String getContactName() {
      return _contactName;
    }

    @Override
    public void writeToParcel(ParcelWriter pw) {
      pw.writeInt(_contactId);
      pw.writeString(_contactAt);
      pw.writeString(_contactName);
    }
  }

  public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, ContactDataHolder> {
    public ResultHandler() {
    }

    private ResultHandler(ParcelReader pr) {
      super(pr);
    }

    public DelegatedUIAction<BaseActivity> handleResult(
        DataSourceLoadingContext ctx, ContactDataHolder holder, boolean totalCancel) {
      CreateWoDataHolder clone = getWizardDataClone();
      clone.setContactId(holder.getContactId());
      clone.setContactAt(holder.getContactAt());
      clone.setContactName(holder.getContactName());

      // Before the wizard finishes, the contact lives only in the wizard data. Afterwards the
      // change is sent to the server straight away.
      if (clone.getConfig().isWizardFinished()) {
        UpdateContactMessage message = new UpdateContactMessage(
            clone, holder.getContactId(), holder.getContactName(), holder.getContactAt());
        ctx.sendMessageOnline(message);
        // The server's returned wizard and UI state are applied before the contact is reset.
        clone.updateWoWizardState(message.getWoWizardState(), message.getUiState());

        // The reset runs only on the finished-wizard path, after the server state has been applied
        // to the clone.
        clone.resetContactToDefinedByServer();
      }

      return getParentHandler().handleResult(ctx, clone, false);
    }
  }

  public static class UpdateContactResultHandler extends BaseWizardActivityResultHandler<ContactData, ContactDataHolder> {
    public UpdateContactResultHandler(ParcelReader pr) {
      super(pr);
    }

    public UpdateContactResultHandler(AbstractStep<?, ContactDataHolder> wizardStep) {
      super(wizardStep);
    }

    /**
     * Maps the editor's ContactData field by field into the holder that ResultHandler consumes.
     */
    public ContactDataHolder convertResult(ContactData result) {
      return new ContactDataHolder(result.getContactId(), result.getContactName(), result.getContactAt());
    }
  }

  public static final class UpdateContactMessage extends BaseUpdateWizardStateMessage {
    private final int _contactId;
    private final String _contactName;
    private final String _contactAt;

    public UpdateContactMessage(CreateWoDataHolder wizardData, int contactId, String contactName, String contactAt) {
      super(wizardData);
      _contactId = contactId;
      _contactName = contactName;
      _contactAt = contactAt;
    }

    public void fillRequest(JsonNodeWriter sw) {
      super.fillRequest(sw);
      sw.put("contactId", _contactId);
      sw.put("contactName", _contactName);
      sw.put("contactAt", _contactAt);
    }

    public String getWebMethodName() {
      return "UpdateWoContact";
    }
  }
}
