// A SELECT on one table: where/or conditions, order and findAll.
package com.framework.xutils.db;

import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.db.table.TableEntity;
import com.framework.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Built by DbManagerImpl.selector. It holds one optional condition and an order list, which
 * findAll turns into a single SELECT * run through DbManagerImpl.query.
 */
public final class Selector<T> {
    private final DbManagerImpl db;
    private final TableEntity<T> table;
    private final List<String> orders = new ArrayList<>();
    private WhereBuilder where;

    Selector(DbManagerImpl db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    /**
     * Replaces any earlier condition instead of combining with it.
     */
    public Selector<T> where(String column, String op, Object value) {
        this.where = WhereBuilder.b(column, op, value);
        return this;
    }

    /**
     * Starts from an empty builder when no condition is set yet.
     */
    public Selector<T> or(String column, String op, Object value) {
        w().or(column, op, value);
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        // Orders apply in the sequence they were added; e.g. orderBy("age", true) then
        // orderBy("name", false) gives ORDER BY `age` DESC, `name` ASC.
        orders.add("`" + column + "`" + (desc ? " DESC" : " ASC"));
        return this;
    }

    /** All matching rows; an empty list when none match. */
    public List<T> findAll() throws DbException {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM `").append(table.getName()).append('`');
        sql.append(DbManagerImpl.whereSql(where, args));
        if (!orders.isEmpty()) sql.append(" ORDER BY ").append(android.text.TextUtils.join(", ", orders));
        return db.query(table, sql.toString(), args);
    }

    private WhereBuilder w() {
        if (where == null) where = WhereBuilder.b();
        return where;
    }
}
