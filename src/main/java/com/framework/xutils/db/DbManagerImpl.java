// DbManager over an SQLiteDatabase file, one instance per database path.
package com.framework.xutils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.framework.xutils.DbManager;
import com.framework.xutils.common.util.KeyValue;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.db.table.TableEntity;
import com.framework.xutils.ex.DbException;
import com.framework.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DbManagerImpl implements DbManager {
    /**
     * Keyed by directory, separator and name; guarded by the class lock in getInstance and close.
     */
    private static final HashMap<String, DbManagerImpl> INSTANCES = new HashMap<>();
    /**
     * Per-class table metadata, filled lazily by getTable, which also creates the table on first
     * use; emptied by dropTables.
     */
    private final HashMap<Class<?>, TableEntity<?>> tables = new HashMap<>();
    private final DaoConfig config;
    private final String key;
    private final SQLiteDatabase db;

    public static synchronized DbManager getInstance(DaoConfig config) {
        File dir = config.getDbDir();
        // With no directory the key starts with the separator, e.g. the default name gives
        // /xUtils.db, while dir /data/db gives /data/db/xUtils.db.
        String key = (dir == null ? "" : dir.getAbsolutePath()) + File.separator + config.getDbName();
        DbManagerImpl m = INSTANCES.get(key);
        // A closed cached instance is replaced, so getInstance after close reopens the file; while
        // an instance stays open, the first caller's config is kept.
        if (m == null || !m.db.isOpen()) {
            m = new DbManagerImpl(config, key);
            INSTANCES.put(key, m);
        }
        return m;
    }

    private DbManagerImpl(DaoConfig config, String key) {
        this.config = config;
        this.key = key;
        File dir = config.getDbDir();
        if (dir != null) {
            dir.mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.getDbName()), null);
        } else {
            db = x.app().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        }
        DbOpenListener open = config.getDbOpenListener();
        if (open != null) open.onDbOpened(this);
        int oldVersion = db.getVersion(), newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            // Stored version 0 means a new file, so only the version is stamped. For example,
            // stored 1 and configured 2 calls onUpgrade(this, 1, 2), or drops all user tables when
            // no listener is set.
            if (oldVersion != 0) {
                DbUpgradeListener up = config.getDbUpgradeListener();
                if (up != null) up.onUpgrade(this, oldVersion, newVersion);
                else dropTables();
            }
            // Set after the upgrade, so a throwing listener leaves the old version and the upgrade
            // runs again on the next open.
            db.setVersion(newVersion);
        }
    }

    @Override
    public DaoConfig getDaoConfig() {
        return config;
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, getTable(entityType));
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        TableEntity<?> t = getTable(entity.getClass());
        TableEntity.ColumnEntity id = t.getId();
        boolean insert = id.autoGen && id.getValue(entity) == null;
        List<Object> args = new ArrayList<>();
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (TableEntity.ColumnEntity c : t.getColumns()) {
            // The id column is left out on insert so SQLite assigns it.
            if (insert && c == id) continue;
            if (args.size() > 0) {
                names.append(',');
                marks.append(',');
            }
            names.append('`').append(c.name).append('`');
            marks.append('?');
            args.add(c.getValue(entity));
        }
        // Example: table user with auto id and column name, id unset, builds INSERT INTO `user`
        // (`name`) VALUES (?).
        String sql = (insert ? "INSERT" : "INSERT OR REPLACE") + " INTO `" + t.getName() + "` (" + names + ") VALUES (" + marks + ")";
        long row = exec(sql, args, true);
        if (insert) {
            try {
                // executeInsert returns the new rowid, which is written back to the id field.
                id.setAutoId(entity, row);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    @Override
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableEntity<?> t = getTable(entity.getClass());
        TableEntity.ColumnEntity id = t.getId();
        Object idValue = id.getValue(entity);
        if (idValue == null) throw new DbException("id of " + t.getName() + " entity is not set");
        List<KeyValue> pairs = new ArrayList<>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            for (TableEntity.ColumnEntity c : t.getColumns()) if (c != id) pairs.add(new KeyValue(c.name, c.getValue(entity)));
        } else {
            for (String n : updateColumnNames) {
                TableEntity.ColumnEntity c = t.getColumn(n);
                if (c != null && c != id) pairs.add(new KeyValue(c.name, c.getValue(entity)));
            }
        }
        // If every given name is unknown the pair list is empty and updateRows returns 0 without
        // running SQL.
        updateRows(t, WhereBuilder.b(id.name, "=", idValue), pairs.toArray(new KeyValue[0]));
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder where, KeyValue... nameValuePairs) throws DbException {
        return updateRows(getTable(entityType), where, nameValuePairs);
    }

    @Override
    public void delete(Object entity) throws DbException {
        TableEntity<?> t = getTable(entity.getClass());
        Object idValue = t.getId().getValue(entity);
        if (idValue == null) throw new DbException("id of " + t.getName() + " entity is not set");
        deleteRows(t, WhereBuilder.b(t.getId().name, "=", idValue));
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        deleteRows(getTable(entityType), null);
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder where) throws DbException {
        return deleteRows(getTable(entityType), where);
    }

    @Override
    public void close() {
        synchronized (DbManagerImpl.class) {
            // Removes the cache entry only if it still points to this instance, so closing an old
            // manager does not evict a newer one for the same file.
            if (INSTANCES.get(key) == this) INSTANCES.remove(key);
        }
        db.close();
    }

    /**
     * Appends the where arguments after those already in args, so callers must add their own
     * earlier placeholders first; returns an empty string for a null or empty builder.
     */
    static String whereSql(WhereBuilder where, List<Object> args) {
        if (where == null || where.getWhereItemSize() == 0) return "";
        args.addAll(where.getArgs());
        return " WHERE " + where;
    }

    <T> List<T> query(TableEntity<T> table, String sql, List<Object> args) throws DbException {
        // Arguments go through TableEntity.toDb and are passed as strings, since rawQuery takes
        // only String arguments; null stays null.
        String[] a = new String[args.size()];
        for (int i = 0; i < a.length; i++) {
            Object v = TableEntity.toDb(args.get(i));
            a[i] = v == null ? null : String.valueOf(v);
        }
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, a)) {
            while (c.moveToNext()) list.add(table.fromCursor(c));
        } catch (Exception e) {
            throw new DbException(sql, e);
        }
        return list;
    }

    private int updateRows(TableEntity<?> t, WhereBuilder where, KeyValue... pairs) throws DbException {
        if (pairs == null || pairs.length == 0) return 0;
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE `").append(t.getName()).append("` SET ");
        for (int i = 0; i < pairs.length; i++) {
            // Example: pairs name=a and age=3 give SET `name`=?,`age`=?, then the where clause,
            // with args a, 3 and then the where values in that order.
            sql.append(i > 0 ? "," : "").append('`').append(pairs[i].key).append("`=?");
            args.add(pairs[i].value);
        }
        sql.append(whereSql(where, args));
        // executeUpdateDelete returns the affected row count.
        return (int) exec(sql.toString(), args, false);
    }

    private int deleteRows(TableEntity<?> t, WhereBuilder where) throws DbException {
        List<Object> args = new ArrayList<>();
        // A null or empty where deletes every row.
        return (int) exec("DELETE FROM `" + t.getName() + "`" + whereSql(where, args), args, false);
    }

    private long exec(String sql, List<Object> args, boolean insert) throws DbException {
        try (SQLiteStatement st = db.compileStatement(sql)) {
            // Statement placeholders are 1-based, hence i + 1.
            for (int i = 0; i < args.size(); i++) DatabaseUtils.bindObjectToProgram(st, i + 1, TableEntity.toDb(args.get(i)));
            // executeInsert returns the new rowid, or -1 on failure; other statements return the
            // number of rows changed.
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        } catch (RuntimeException e) {
            throw new DbException(sql, e);
        }
    }

    /**
     * Synchronized so two threads asking for one class do not both create it. A table is cached
     * only after creation succeeds, so a failed create is tried again on the next call.
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> TableEntity<T> getTable(Class<T> type) throws DbException {
        TableEntity<T> t = (TableEntity<T>) tables.get(type);
        if (t != null) return t;
        t = new TableEntity<>(type);
        try {
            // Existing tables are kept as they are, without column changes; the create listener
            // runs only for new ones.
            if (!tableExists(t.getName())) {
                db.execSQL(t.createTableSql());
                TableCreateListener l = config.getTableCreateListener();
                if (l != null) l.onTableCreated(this, t);
            }
        } catch (RuntimeException e) {
            throw new DbException("cannot create table " + t.getName(), e);
        }
        tables.put(type, t);
        return t;
    }

    private boolean tableExists(String name) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{name})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    private synchronized void dropTables() {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        for (String n : names) {
            // Skips SQLite's and Android's internal tables, such as sqlite_sequence and
            // android_metadata.
            if (!n.startsWith("sqlite_") && !n.startsWith("android_")) db.execSQL("DROP TABLE IF EXISTS `" + n + "`");
        }
        // Cached metadata is cleared so the next getTable call recreates each dropped table.
        tables.clear();
    }
}
