/*
 * Identifies which channel a Recipient delivers the message through.
 */
package com.mibetro.customerportal.ui.wo.message;

public enum RecipientType {

  CUSTOM_EMAIL_ADDRESS,

  PRIMARY_ASSIGNEE_EMAIL_ADDRESS,

  PRIMARY_ASSIGNEE_WON,

}
