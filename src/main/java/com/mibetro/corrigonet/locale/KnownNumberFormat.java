package com.mibetro.corrigonet.locale;

/**
 * Known decimal formats which can be used for displaying decimal values.
 */
public enum KnownNumberFormat {
  /**
   * Represents money decimal values.
   */
  Money,
  
  /**
   * Represents rate decimal values.
   */
  Rate,

  /**
   * Used to represent quantity (decimal) values.
   */
  DecimalQuantity,
  
  /**
   * Used to represent quantity (decimal) values as percentages.
   */
  DecimalQuantityPercentage,

  /**
   * Represents decimal value used in custom fields.
   */
  DecimalCustomField
}
