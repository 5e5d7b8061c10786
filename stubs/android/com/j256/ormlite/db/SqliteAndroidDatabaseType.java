/*
 * Stand-in for ORMLite-Android's com.j256.ormlite.db.SqliteAndroidDatabaseType (ormlite-android is
 * not on the class path). ORMLite core 4.48's SQLite dialect as the Android flavour sets it up:
 * no JDBC driver, dates stored as strings, booleans as small integers, batches in a transaction.
 */
package com.j256.ormlite.db;

import com.j256.ormlite.field.DataPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldConverter;
import com.j256.ormlite.field.FieldType;

public class SqliteAndroidDatabaseType extends BaseSqliteDatabaseType {

    @Override
    public void loadDriver() {
        // No JDBC driver: the platform SQLite is used directly.
    }

    @Override
    public boolean isDatabaseUrlThisType(String url, String dbTypePart) {
        return true;
    }

    @Override
    protected String getDriverClassName() {
        return null;
    }

    @Override
    public String getDatabaseName() {
        return "Android SQLite";
    }

    @Override
    protected void appendDateType(StringBuilder sb, FieldType fieldType, int fieldWidth) {
        appendStringType(sb, fieldType, fieldWidth);
    }

    @Override
    protected void appendBooleanType(StringBuilder sb, FieldType fieldType, int fieldWidth) {
        appendShortType(sb, fieldType, fieldWidth);
    }

    @Override
    public FieldConverter getFieldConverter(DataPersister dataPersister) {
        switch (dataPersister.getSqlType()) {
            case DATE:
                return DataType.DATE_STRING.getDataPersister();
            default:
                return super.getFieldConverter(dataPersister);
        }
    }

    @Override
    public boolean isNestedSavePointsSupported() {
        return false;
    }

    @Override
    public boolean isBatchUseTransaction() {
        return true;
    }
}
