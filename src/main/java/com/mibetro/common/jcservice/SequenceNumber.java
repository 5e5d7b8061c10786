package com.mibetro.common.jcservice;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Class associated with table SequenceNumber. It is responsible for persisting sequence number
 * to the DB.
 */
@DatabaseTable
public class SequenceNumber {
    public static final String SEQUENCE_ID_FIELD = "sequenceId";

    /**
     * The sequence id is the primary key, so each sequence has at most one row.
     */
    @DatabaseField(id = true, columnName = SEQUENCE_ID_FIELD)
    private int _sequenceId;

    @DatabaseField
    private int _value;

    public SequenceNumber() {
        // OrmLite requires default constructor
    }

    public SequenceNumber(int sequenceId) {
        _sequenceId = sequenceId;
        _value = 0;
    }

    public int getSequenceId() {
        return _sequenceId;
    }

    public int getValue() {
        return _value;
    }

    public void incrementValue() {
        // Wraps from Integer.MAX_VALUE back to 0 instead of overflowing to a negative number.
        _value = (Integer.MAX_VALUE == _value) ? 0 : _value + 1;
    }
}
