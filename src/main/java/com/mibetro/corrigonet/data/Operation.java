/*
 * Enumerates record change operations; toString renders each as its single-character code, for
 * example "m" for UPDATE.
 */
package com.mibetro.corrigonet.data;

public enum Operation {
    INSERT('i'),
    UPDATE('m'),
    DELETE('d'),

    REPLACE('r');

    char _operation;
    Operation(char operation) {
        _operation = operation;
    }

    @Override
    public String toString() {
        return Character.toString(_operation);
    }
}
