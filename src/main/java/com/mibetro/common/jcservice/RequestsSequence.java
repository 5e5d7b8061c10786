package com.mibetro.common.jcservice;

/**
 * The request number sequences of the XML service; each keeps its own counter
 * (RequestNumberManager) and is sent as attribute "z" + sequence id.
 */
public enum RequestsSequence {
    NoSequence(XmlRequest.NO_SEQUENCE_ID),
    OfflineMessages(XmlRequest.OFFLINE_MESSAGES_SEQUENCE_ID),
    AlertMessages(XmlRequest.ALERT_MESSAGES_SEQUENCE_ID),
    OnlineMessages(XmlRequest.ONLINE_MESSAGES_SEQUENCE_ID);

    private final int _sequenceId;

    RequestsSequence(int sequenceId) {
        _sequenceId = sequenceId;
    }

    public int getSequenceId() {
        return _sequenceId;
    }
}
