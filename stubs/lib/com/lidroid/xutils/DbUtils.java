/*
 * Stands in for the xUtils library (com.lidroid.xutils), which no registry serves: only what this app calls.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.FinderLazyLoader;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entities on an SQLite file. A class's table is its @Table name (else the class name with "_"
 * for "."); its columns are the fields marked @Id, @Column or @Foreign, in this class and its
 * superclasses. A table is created on the first save into it; reading a missing table gives null.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Set<String> knownTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbDir, String dbName) {
        return create(context, dbDir, dbName, 1, null);
    }

    /**
     * One instance per file. On opening, a file whose user_version is 0 is taken as it is; any other
     * version than the one asked for goes to the listener, or without one every table is dropped.
     */
    public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        File file = new File(dbDir, dbName);
        DbUtils dbUtils = INSTANCES.get(file.getAbsolutePath());
        if (dbUtils != null && dbUtils.database.isOpen()) {
            return dbUtils;
        }
        file.getParentFile().mkdirs();
        dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
        int oldVersion = dbUtils.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(dbUtils, oldVersion, dbVersion);
                } else {
                    dbUtils.dropTables();
                }
            }
            dbUtils.database.setVersion(dbVersion);
        }
        INSTANCES.put(file.getAbsolutePath(), dbUtils);
        return dbUtils;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        String table = tableName(entityType);
        if (!tableExists(table)) {
            return null;
        }
        String sql = "SELECT * FROM \"" + table + "\"";
        if (selector.getWhere() != null) {
            sql += " WHERE " + selector.getWhere();
        }
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selector.getWhereArgs());
            while (cursor.moveToNext()) {
                list.add(toEntity(entityType, cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> list = findAll(Selector.from(entityType).where(columnName(idField(entityType)), "=", idValue));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Inserts the entity; an id of 0 or null is left to the database and then set on the entity. */
    public void save(Object entity) throws DbException {
        Class<?> entityType = entity.getClass();
        String table = tableName(entityType);
        Field idField = idField(entityType);
        try {
            if (!tableExists(table)) {
                createTable(entityType, table);
            }
            ContentValues values = new ContentValues();
            for (Field field : columnFields(entityType)) {
                Object value = field.get(entity);
                Foreign foreign = field.getAnnotation(Foreign.class);
                if (foreign != null && value != null) {
                    value = columnField(field.getType(), foreign.foreign()).get(value);
                }
                if (field.equals(idField) && isUnset(value)) {
                    continue;
                }
                putValue(values, columnName(field), value);
            }
            // This stub writes the generated row id back into the entity's id field when the field
            // held 0 or null. In xUtils, save leaves the entity's id as it is, and saveBindingId
            // is the call that sets it.
            long rowId = database.insertOrThrow("\"" + table + "\"", null, values);
            if (isUnset(idField.get(entity))) {
                setNumber(idField, entity, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void dropTables() {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('sqlite_sequence', 'android_metadata')", null);
        List<String> tables = new ArrayList<String>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : tables) {
            database.execSQL("DROP TABLE \"" + table + "\"");
        }
        knownTables.clear();
    }

    private boolean tableExists(String table) {
        if (knownTables.contains(table)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        cursor.moveToFirst();
        boolean exists = cursor.getInt(0) > 0;
        cursor.close();
        if (exists) {
            knownTables.add(table);
        }
        return exists;
    }

    private void createTable(Class<?> entityType, String table) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        Field idField = idField(entityType);
        boolean first = true;
        for (Field field : columnFields(entityType)) {
            Foreign foreign = field.getAnnotation(Foreign.class);
            Class<?> type = foreign == null ? field.getType() : columnField(field.getType(), foreign.foreign()).getType();
            sql.append(first ? "" : ", ").append('"').append(columnName(field)).append("\" ").append(sqlType(type));
            if (field.equals(idField)) {
                sql.append(isInteger(type) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        database.execSQL(sql.append(")").toString());
        Table annotation = entityType.getAnnotation(Table.class);
        if (annotation != null && annotation.execAfterTableCreated().length() > 0) {
            database.execSQL(annotation.execAfterTableCreated());
        }
        knownTables.add(table);
    }

    private <T> T toEntity(Class<T> entityType, Cursor cursor) throws DbException {
        try {
            java.lang.reflect.Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Class<?> c = entityType; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    field.setAccessible(true);
                    Finder finder = field.getAnnotation(Finder.class);
                    if (finder != null) {
                        int index = cursor.getColumnIndex(finder.valueColumn());
                        Class<?> target = (Class<?>) ((ParameterizedType) field.getGenericType())
                                .getActualTypeArguments()[0];
                        field.set(entity, newLoader(target, finder.targetColumn(),
                                index < 0 ? null : cursor.getString(index)));
                        continue;
                    }
                    String column = columnName(field);
                    int index = column == null ? -1 : cursor.getColumnIndex(column);
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Foreign foreign = field.getAnnotation(Foreign.class);
                    if (foreign != null) {
                        List<?> found = findAll(Selector.from(field.getType())
                                .where(foreign.foreign(), "=", cursor.getString(index)));
                        field.set(entity, found == null || found.isEmpty() ? null : found.get(0));
                    } else {
                        field.set(entity, readValue(field.getType(), cursor, index));
                    }
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private <T> FinderLazyLoader<T> newLoader(Class<T> target, String targetColumn, Object value) {
        return new FinderLazyLoader<T>(this, target, targetColumn, value);
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
    }

    /** The column a field is stored in, or null when it is no column. */
    private static String columnName(Field field) {
        Id id = field.getAnnotation(Id.class);
        if (id != null) {
            return id.column().length() > 0 ? id.column() : field.getName();
        }
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            return column.column();
        }
        Foreign foreign = field.getAnnotation(Foreign.class);
        return foreign != null ? foreign.column() : null;
    }

    private static List<Field> columnFields(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = entityType; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && columnName(field) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field columnField(Class<?> entityType, String column) throws DbException {
        for (Field field : columnFields(entityType)) {
            if (column.equals(columnName(field))) {
                return field;
            }
        }
        throw new DbException(entityType.getName() + " has no column " + column);
    }

    private static Field idField(Class<?> entityType) throws DbException {
        for (Field field : columnFields(entityType)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        throw new DbException(entityType.getName() + " has no @Id field");
    }

    private static boolean isUnset(Object id) {
        return id == null || id instanceof Number && ((Number) id).longValue() == 0;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static String sqlType(Class<?> type) {
        return isInteger(type) || type == Date.class ? "INTEGER" : "TEXT";
    }

    private static Object readValue(Class<?> type, Cursor cursor, int index) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        return cursor.getString(index);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Number) {
            // Every Number is stored through longValue, so a float 2.5 is saved as 2, and a
            // Boolean falls to the text branch as "true". xUtils stores float and double as REAL,
            // and booleans as 1 or 0.
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static void setNumber(Field field, Object entity, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(entity, (int) value);
        } else if (type == long.class || type == Long.class) {
            field.set(entity, value);
        }
    }
}
