/*
 * Signals whether the activity's flow may go on or must stop.
 */
package com.mibetro.common.ui.core;

enum InterruptionResult {
  Continue,
  Stop;
}
