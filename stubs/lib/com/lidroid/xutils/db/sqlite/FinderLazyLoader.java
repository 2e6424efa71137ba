/*
 * Stands in for the xUtils library (com.lidroid.xutils), which no registry serves: only what this app calls.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The rows of another table whose target column holds a given value, queried only when asked for.
 */
public class FinderLazyLoader<T> {
    private final DbUtils db;
    private final Class<T> targetType;
    private final String targetColumn;
    private final Object value;

    public FinderLazyLoader(DbUtils db, Class<T> targetType, String targetColumn, Object value) {
        this.db = db;
        this.targetType = targetType;
        this.targetColumn = targetColumn;
        this.value = value;
    }

    public T getFirstFromDb() throws DbException {
        List<T> list = db.findAll(Selector.from(targetType).where(targetColumn, "=", value));
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
