package com.mibetro.corrigonet.data;

/**
 * Ids are not contiguous, so toInt/fromInt must be used rather than ordinal().
 */
public enum ActorType {
    /**
     * Unknown actor.
     */
    UNKNOWN(0),

    /** Employee actor */
    EMPLOYEE(1),

    /** Tenant (Lease) actor. */
    CUSTOMER(6),

    /** Site actor. */
    SITE(8),

    /** Tenant Group actor. */
    CUSTOMER_GROUP(11),

    /** Customer Contact actor. */
    CUSTOMER_CONTACT(12),

    /** Asset actor. */
    ASSET(14),

    /** WorkOrder actor. */
    WORK_ORDER(15),

    /** Provider actor. */
    PROVIDER(24),

    /**
     * Invoice actor.
     */
    INVOICE(29),

    /**
     * Proposal actor.
     */
    PROPOSAL(36);

    private int _typeId;

    private ActorType(int typeId) {
        _typeId = typeId;
    }


    /**
     * Linear scan; any unmatched id maps to UNKNOWN instead of throwing.
     */
    public static ActorType fromInt(int intId) {
        for (ActorType type : values()) {
            if (type.toInt() == intId) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int toInt() {
        return _typeId;
    }
}
