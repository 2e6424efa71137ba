/*
 * Stands in for the xUtils library (com.lidroid.xutils), which no registry serves: only what this app calls.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.Date;

/**
 * A query on one entity's table with at most one condition; the value is bound as a parameter.
 */
public class Selector {
    private final Class<?> entityType;
    private String where;
    private String[] whereArgs;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = "\"" + columnName + "\" " + op + " ?";
        Object arg = value instanceof Date ? ((Date) value).getTime() : value;
        // A null value is bound here as the text "null". xUtils writes IS NULL for "=" with null.
        whereArgs = new String[]{String.valueOf(arg)};
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition with "?" for its value, or null for all rows. */
    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
