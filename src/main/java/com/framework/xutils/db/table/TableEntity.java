// Table metadata of a @Table bean: its name and its @Column fields, superclasses included.
package com.framework.xutils.db.table;

import android.database.Cursor;

import com.framework.xutils.db.annotation.Column;
import com.framework.xutils.db.annotation.Table;
import com.framework.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public final class TableEntity<T> {
    private final Class<T> entityType;
    private final String name;
    /**
     * Maps column name to column in insertion order, which fixes the column order of CREATE TABLE.
     * A later field with the same column name replaces the earlier entry but keeps its position.
     */
    private final LinkedHashMap<String, ColumnEntity> columns = new LinkedHashMap<>();
    /**
     * The id column. When several fields are marked isId, the last one scanned wins.
     */
    private ColumnEntity id;

    public TableEntity(Class<T> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) throw new DbException("no @Table on " + entityType.getName());
        this.entityType = entityType;
        this.name = table.name();
        List<Class<?>> chain = new ArrayList<>();
        // Builds the chain from the topmost superclass below Object down to entityType. Superclass
        // columns therefore come first, and a subclass field with the same column name overrides
        // them.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                // Static fields are skipped even when they carry @Column.
                if (col == null || Modifier.isStatic(f.getModifiers())) continue;
                ColumnEntity ce = new ColumnEntity(f, col);
                // A field type that sqlType cannot map makes construction fail instead of leaving
                // the column out silently.
                if (ce.sqlType == null) throw new DbException("unsupported column type " + f.getType() + " of " + name + "." + ce.name);
                columns.put(ce.name, ce);
                if (ce.isId) id = ce;
            }
        }
        // Every mapped class must declare an id column, possibly in a superclass.
        if (id == null) throw new DbException("no id column in table " + name);
    }

    public String getName() {
        return name;
    }

    public ColumnEntity getId() {
        return id;
    }

    public ColumnEntity getColumn(String name) {
        return columns.get(name);
    }

    public Collection<ColumnEntity> getColumns() {
        return columns.values();
    }

    public String createTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(name).append("` (");
        boolean first = true;
        for (ColumnEntity c : columns.values()) {
            if (!first) sb.append(", ");
            first = false;
            sb.append('`').append(c.name).append("` ");
            sb.append(c.isId ? (c.autoGen ? "INTEGER PRIMARY KEY AUTOINCREMENT" : c.sqlType + " PRIMARY KEY") : c.sqlType);
            // A non-empty property from the annotation is appended after the type exactly as
            // written.
            if (!c.property.isEmpty()) sb.append(' ').append(c.property);
        }
        return sb.append(')').toString();
    }

    public T fromCursor(Cursor cursor) throws ReflectiveOperationException {
        // Needs a no-argument constructor of any visibility. If there is none,
        // getDeclaredConstructor throws NoSuchMethodException.
        Constructor<T> ctor = entityType.getDeclaredConstructor();
        ctor.setAccessible(true);
        T entity = ctor.newInstance();
        for (ColumnEntity c : columns.values()) {
            int i = cursor.getColumnIndex(c.name);
            // A column absent from the cursor returns index -1, and its field keeps the value the
            // constructor gave it. Queries that select only some columns therefore still map.
            if (i >= 0) c.setValue(entity, cursor, i);
        }
        return entity;
    }

    /** Converts a Java value to what SQLite stores: Long, Double, String, byte[] or null. */
    public static Object toDb(Object v) {
        // Examples: true gives 1L, a Date gives its epoch milliseconds, 2.5f gives 2.5 as a
        // double, and (short) 3 gives 3L. Any other type is stored as its String.valueOf text.
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null || v instanceof String || v instanceof byte[]) return v;
        return String.valueOf(v);
    }

    public static final class ColumnEntity {
        public final String name;
        public final boolean isId;
        public final boolean autoGen;
        final String property;
        final String sqlType;
        private final Field field;

        ColumnEntity(Field field, Column column) {
            this.field = field;
            field.setAccessible(true);
            this.name = column.name();
            this.property = column.property();
            this.isId = column.isId();
            Class<?> t = field.getType();
            // autoGen holds only for an id of int or long type, boxed or not. A String id marked
            // autoGen is treated as supplied by the caller.
            this.autoGen = isId && column.autoGen()
                    && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
            this.sqlType = sqlType(t);
        }

        private static String sqlType(Class<?> t) {
            if (t == String.class) return "TEXT";
            if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
            if (t == byte[].class) return "BLOB";
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                    || t == Short.class || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
                return "INTEGER";
            }
            return null;
        }

        /** The stored value; null for an auto id that is not assigned yet (0). */
        public Object getValue(Object entity) {
            try {
                Object v = field.get(entity);
                // A 0 in an auto id reads as null so the insert lets SQLite assign the key. A new
                // entity with id 0 yields null, and one with id 42 yields 42.
                if (autoGen && v != null && ((Number) v).longValue() == 0) return null;
                return v;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void setAutoId(Object entity, long id) throws IllegalAccessException {
            Class<?> t = field.getType();
            // The row id arrives as a long and is cast to int for an int or Integer field.
            // Field.set does not narrow a Long into an int field.
            field.set(entity, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
        }

        void setValue(Object entity, Cursor c, int i) throws IllegalAccessException {
            Class<?> t = field.getType();
            // A NULL cell sets reference and boxed fields to null. It leaves primitive fields
            // untouched, since a primitive cannot hold null.
            if (c.isNull(i)) {
                if (!t.isPrimitive()) field.set(entity, null);
                return;
            }
            Object v;
            if (t == String.class) v = c.getString(i);
            else if (t == int.class || t == Integer.class) v = c.getInt(i);
            else if (t == long.class || t == Long.class) v = c.getLong(i);
            else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
            else if (t == double.class || t == Double.class) v = c.getDouble(i);
            else if (t == float.class || t == Float.class) v = c.getFloat(i);
            else if (t == short.class || t == Short.class) v = c.getShort(i);
            else if (t == byte[].class) v = c.getBlob(i);
            else if (t == java.sql.Date.class) v = new java.sql.Date(c.getLong(i));
            else if (Date.class.isAssignableFrom(t)) v = new Date(c.getLong(i));
            else return;
            field.set(entity, v);
        }
    }
}
