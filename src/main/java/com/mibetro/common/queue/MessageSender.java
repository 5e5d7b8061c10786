package com.mibetro.common.queue;

import com.mibetro.customerportal.network.messages.JsonMessage;

/**
 * Sends a message to the server right away, on the calling thread.
 */
public interface MessageSender {
    void sendMessageOnline(JsonMessage message);
}
