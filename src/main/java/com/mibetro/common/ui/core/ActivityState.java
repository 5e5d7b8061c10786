/*
 * Defines three named activity states, BACKWARD, RESTORE and FORWARD, with no fields or behaviour.
 */
package com.mibetro.common.ui.core;

public enum ActivityState {
  BACKWARD,
  RESTORE,
  FORWARD
}
