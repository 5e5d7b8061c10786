/*
 * Models one choice of message recipient for a work order: the assignee over its network channel,
 * the assignee's preferred email, or a custom address the user types. getAvailableRecipients
 * builds the ordered list of choices from the work order, and getDefaultRecipient takes its first
 * entry. Instances are immutable and are passed between screens as parcels, so writeToParcel must
 * write fields in the same order the reader constructor reads them.
 */
package com.mibetro.customerportal.ui.wo.message;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.WoTimeline;

import java.util.ArrayList;
import java.util.List;

public class Recipient implements MibetroParcelable {

  private final RecipientType _recipientType;
  private final String _predefinedEmail;
  private final String _name;

  /**
   * Reads fields in the order writeToParcel writes them: type, predefined email, name.
   */
  private Recipient(ParcelReader reader) {
    _recipientType = (RecipientType) reader.readSerializable();
    _predefinedEmail = reader.readString();
    _name = reader.readString();
  }

  private Recipient(RecipientType recipientType, String email, String name) {
    _recipientType = recipientType;
    _predefinedEmail = email;
    _name = name;
  }

  /**
   * Order matters, because the first entry becomes the default. For a provider assignee with
   * network sending enabled and a preferred email, the list is network, then email, then custom.
   * If sending to the assignee is not possible, only the custom entry remains.
   */
  public static List<Recipient> getAvailableRecipients(WoTimeline wo) {
    List<Recipient> recipients = new ArrayList<>();
    if (wo.canSendMessage()) {
      if ((ActorType.PROVIDER == wo.getAssigneeActorType()) && wo.isAssigneeWonSendingEnabled())
        recipients.add(new Recipient(RecipientType.PRIMARY_ASSIGNEE_WON, null, wo.getAssigneeName()));

      if (!Tools.isEmpty(wo.getAssigneePreferredEmail()))
        recipients.add(new Recipient(RecipientType.PRIMARY_ASSIGNEE_EMAIL_ADDRESS, wo.getAssigneePreferredEmail(),
            wo.getAssigneeName()));
    }
    // Added unconditionally, so the list is never empty and get(0) in getDefaultRecipient cannot
    // fail.
    recipients.add(new Recipient(RecipientType.CUSTOM_EMAIL_ADDRESS, null, null));
    return recipients;
  }

  public static Recipient getDefaultRecipient(WoTimeline wo) {
    return getAvailableRecipients(wo).get(0);
  }

  /**
   * The theme decides whether the assignee's real name or a generic assignee title is shown. The
   * suffix in parentheses tells the network entry and the email entry apart. A custom entry has no
   * name and shows only the email label.
   */
  public LS getDisplayableName(ThemeSettings themeSettings) {
    boolean showAssigneeName = themeSettings.isDisplayPrimaryAssignee();
    switch (_recipientType) {
    case PRIMARY_ASSIGNEE_WON:
      return LS.fromFormatString("{0} ({1})", showAssigneeName ? LS.fromString(_name) : LS
          .fromResId(R.string.Wo_CellTitle_PrimaryAssignee), LS.fromResId(R.string.Wo_CellTitle_Network));

    case PRIMARY_ASSIGNEE_EMAIL_ADDRESS:
      return LS.fromFormatString("{0} ({1})", showAssigneeName ? LS.fromString(_name)
             : LS.fromResId(R.string.Wo_CellTitle_PrimaryAssignee), LS.fromResId(R.string.Wo_CellTitle_Email));

    case CUSTOM_EMAIL_ADDRESS:
      return LS.fromResId(R.string.Wo_CellTitle_Email);

    default:
      throw new IllegalArgumentException("Unknown recipient type: " + _recipientType );
    }
  }

  public String getPredefinedEmail() {
    return _predefinedEmail;
  }


  public boolean isCustomEmailAddress() {
    return RecipientType.CUSTOM_EMAIL_ADDRESS == _recipientType;
  }

  public boolean isPredefinedEmailAddress() {
    return RecipientType.PRIMARY_ASSIGNEE_EMAIL_ADDRESS == _recipientType;
  }

  public boolean isWon() {
    return RecipientType.PRIMARY_ASSIGNEE_WON == _recipientType;
  }

  public void writeToParcel(ParcelWriter writer) {
    writer.writeSerializable(_recipientType);
    writer.writeString(_predefinedEmail);
    writer.writeString(_name);
  }

}
