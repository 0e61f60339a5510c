// Database access over android.database.sqlite for @Table beans, with its configuration and listeners.
package com.framework.xutils;

import com.framework.xutils.common.util.KeyValue;
import com.framework.xutils.db.Selector;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.db.table.TableEntity;
import com.framework.xutils.ex.DbException;

import java.io.Closeable;
import java.io.File;
import java.util.List;

/**
 * Implemented by DbManagerImpl, which caches one open manager per database file until close
 * removes it.
 */
public interface DbManager extends Closeable {
    DaoConfig getDaoConfig();

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    <T> List<T> findAll(Class<T> entityType) throws DbException;

    void saveOrUpdate(Object entity) throws DbException;

    /**
     * Updates the row matched by id, throwing when the id is unset. With no names every non-id
     * column is written; unknown names and the id are skipped.
     */
    void update(Object entity, String... updateColumnNames) throws DbException;

    /**
     * Returns the number of rows changed; with no pairs no statement runs and 0 is returned.
     */
    int update(Class<?> entityType, WhereBuilder where, KeyValue... nameValuePairs) throws DbException;

    void delete(Object entity) throws DbException;

    /**
     * Removes every row and keeps the table.
     */
    void delete(Class<?> entityType) throws DbException;

    /**
     * Returns the number of rows removed; a null where matches all rows.
     */
    int delete(Class<?> entityType, WhereBuilder where) throws DbException;

    @Override
    void close();

    /**
     * Runs on every open of a file, before the version check and before any table is touched.
     */
    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    /**
     * Called when an existing file's stored version differs from the configured one; without a
     * listener, all user tables are dropped instead.
     */
    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /**
     * Called only for a table that did not exist and was just created.
     */
    interface TableCreateListener {
        void onTableCreated(DbManager db, TableEntity<?> table);
    }

    class DaoConfig {
        /**
         * When null, DbManagerImpl opens the database by name alone, without a directory.
         */
        private File dbDir;
        private String dbName = "xUtils.db";
        /**
         * Stored as the SQLite user version; a different value triggers the upgrade path on the
         * next open.
         */
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;
        private TableCreateListener tableCreateListener;
        private DbOpenListener dbOpenListener;

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DaoConfig setDbName(String dbName) {
            // A null or empty name is ignored and the previous name is kept.
            if (dbName != null && !dbName.isEmpty()) this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener l) {
            this.dbUpgradeListener = l;
            return this;
        }

        public DaoConfig setTableCreateListener(TableCreateListener l) {
            this.tableCreateListener = l;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener l) {
            this.dbOpenListener = l;
            return this;
        }

        public File getDbDir() {
            return dbDir;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public TableCreateListener getTableCreateListener() {
            return tableCreateListener;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }
    }
}
