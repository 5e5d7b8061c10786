package com.mibetro.corrigonet.locale;

/**
 * Known duration formats which can be used for displaying duration values.
 */
public enum KnownDurationFormat {
  /**
   * Represents only minutes and hours format.
   * */
  DurationUnrolled,

  /***
   * Represents days, hours, minutes, format.
   */
  Duration
}
