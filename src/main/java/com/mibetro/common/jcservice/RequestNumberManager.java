/*
 * Reads and advances the stored counter for one request sequence, whose id is fixed at
 * construction from the given RequestsSequence.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.corrigonet.MibetroContext;

/**
 * Manager class for managing request sequence numbers
 */
public class RequestNumberManager {

    private final int _sequenceId;
    private final MibetroContext _context;

    public RequestNumberManager(RequestsSequence sequence, MibetroContext context) {
        _sequenceId = sequence.getSequenceId();
        _context = context;
    }

    public SequenceNumber getSequenceNumber() {
        QueryBuilder<SequenceNumber, Integer> queryBuilder = _context.getDBHelper()
                .queryBuilder(SequenceNumber.class);
        queryBuilder.where().eq(SequenceNumber.SEQUENCE_ID_FIELD, _sequenceId);
        SequenceNumber result = queryBuilder.queryForFirst();
        // With no stored row, a new unsaved counter at 0 is returned, so the first increment
        // yields 1.
        return (result == null) ? new SequenceNumber(_sequenceId) : result;
    }

    public SequenceNumber incrementSequenceNumber() {
        SequenceNumber sequenceNumber = getSequenceNumber();
        sequenceNumber.incrementValue();
        // createOrUpdate inserts the row on first use and updates it later, keyed by the sequence
        // id.
        _context.getDBHelper().getDaoWrapper(SequenceNumber.class).createOrUpdate(sequenceNumber);
        return sequenceNumber;
    }
}
