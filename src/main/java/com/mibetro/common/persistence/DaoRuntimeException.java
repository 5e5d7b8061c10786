/*
 * Unchecked exception that Dao throws in place of SQLException and other exceptions, or with its
 * own failure message.
 */
package com.mibetro.common.persistence;

import java.sql.SQLException;

public class DaoRuntimeException extends RuntimeException {
    public DaoRuntimeException(Exception e) {
        super(e);
    }

    public DaoRuntimeException(String message) {
        super(message);
    }

    public DaoRuntimeException(SQLException e) {
        super(e);
    }
}
