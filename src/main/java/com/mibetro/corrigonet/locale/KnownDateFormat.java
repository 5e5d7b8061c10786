package com.mibetro.corrigonet.locale;

/**
 * Known date formats which can be used for displaying date values.
 */
public enum KnownDateFormat {
  /**
   * Represents "Tuesday, May 19, 1959" date format.
   */
  DateFull,

  /**
   * Represents "05/19/1959" date format.
   */
  Date,

  /**
   * Represents "11:46 PM" time format.
   */
  Time,

  /**
   * Represents "05/19/1959 11:46 PM" date/time format.
   */
  DateTime,

  /**
   * Represents "Tuesday, May 19, 1959 11:46 PM" date/time format.
   */
  DateFullTimeShort,
  
  /**
   * "Tuesday, May 19, 1959 11:46 PM" for general dates and Today, Tomorrow and Yesterday + time for today, tomorrow and yesterday dates.
   */
  DateTimeRelative
}
