/*
 * Builds the JSON request that sends a message about a work order. It addresses the message either
 * to an email address or to the assignee as a network recipient. fillRequest makes that choice
 * from the selected Recipient and the work order's assignee settings.
 */
package com.mibetro.customerportal.ui.wo.message;

import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.wo.WoTimeline;

public class SendWoMessageMessage extends BaseJsonMessage {

  private final WoTimeline _wo;
  private final String _message;
  private final String _emailAddress;
  private final Recipient _recipient;

  /**
   * Uses no explicit recipient, so fillRequest decides only from the assignee. It falls back to
   * the assignee's preferred email when network sending is not possible.
   */
  public SendWoMessageMessage(WoTimeline wo, String message) {
    _wo = wo;
    _message = message;
    _emailAddress = wo.getAssigneePreferredEmail();
    _recipient = null;
  }

  public SendWoMessageMessage(WoTimeline wo, String message, String emailAddress, Recipient recipient) {
    _wo = wo;
    _message = message;
    _emailAddress = emailAddress;
    _recipient = recipient;
  }

  @Override
  public void fillRequest(JsonNodeWriter writer) {
    writer.put("workOrderId", _wo.getId());
    // Email is used when the chosen recipient is not the network option, or when the assignee
    // cannot receive network messages. A null recipient with a provider assignee that has network
    // sending enabled goes to the network branch.
    if ( // For email - pass as emailAddress
    ((null != _recipient) && !_recipient.isWon()) || (_wo.getAssigneeActorType() != ActorType.PROVIDER)
        || !_wo.isAssigneeWonSendingEnabled()) {

      String email;
      // A predefined recipient carries its own address. Custom or null recipients use
      // _emailAddress, which is either the typed address or the assignee's preferred email.
      if ((null != _recipient) && _recipient.isPredefinedEmailAddress())
        email = _recipient.getPredefinedEmail();
      else
        email = _emailAddress;
      writer.put("emailAddress", email);
    } else { // For WON - pass as recipient
      writer.put("recipientId", _wo.getAssigneeId());
      writer.put("recipientTypeId", _wo.getAssigneeActorType().toInt());
    }
    writer.put("message", _message);
  }

  @Override
  public String getWebMethodName() {
    return "SendWorkOrderMessage";
  }
}
