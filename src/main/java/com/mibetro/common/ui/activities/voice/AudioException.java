package com.mibetro.common.ui.activities.voice;

/**
 * A class for representing an exception specific to the audio manager.
 */
class AudioException extends Exception {
    /**
     * Initializes a new instance of the <c>AudioException</c>
     * class with the specified detailed message. 
     *
     * @param message A String representing a detailed message.
     */
    public AudioException(String message) {
        // Only a message is kept; no cause is attached.
        super(message);
    }

    /**
     * Initializes a new instance of the <c>AudioException</c>
     * class with specified cause.
     *
     * @param message A String representing a detailed message describing the exception.
     * @param throwable Another exception or error that caused this exception.
     */
    public AudioException(String message, Throwable throwable) {
        // Chains the cause so its stack trace is reported along with this message.
        super(message, throwable);
    }
}
