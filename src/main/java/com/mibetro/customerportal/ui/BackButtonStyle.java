package com.mibetro.customerportal.ui;

/**
 * Defines style of back button to be shown on particular screen.
 */
public enum BackButtonStyle {
    /**
     * Normal screen back button.
     */
    BACK_DEFAULT,
    /**
     * Home button.
     */
    BACK_HOME,
    /**
     * Close screen button.
     */
    BACK_CLOSE,
    /**
     * Back button for transparent screens.
     */
    BACK_FOR_TRANSPARENT,
    /**
     * Logo instead of back button.
     */
    BACK_LOGO,
    /**
     * No back button.
     */
    BACK_NONE;

}
