// Builds a WHERE clause with '?' placeholders and its argument list.
package com.framework.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    /**
     * Count of conditions joined so far. join uses it to decide whether a connective goes first,
     * and add(String, WhereBuilder) drops a nested builder whose count is 0.
     */
    private int size;

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return add("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return add("OR", column, op, value);
    }

    public WhereBuilder and(WhereBuilder where) {
        return add("AND", where);
    }

    public WhereBuilder or(WhereBuilder where) {
        return add("OR", where);
    }

    public int getWhereItemSize() {
        return size;
    }

    public List<Object> getArgs() {
        return Collections.unmodifiableList(args);
    }

    @Override
    public String toString() {
        return sql.toString();
    }

    private WhereBuilder join(String op, String expr) {
        // The first condition gets no connective, so b().or(...) starts with the bare condition.
        // Each later one gets " AND " or " OR " in front of it.
        if (size++ > 0) sql.append(' ').append(op).append(' ');
        sql.append(expr);
        return this;
    }

    private WhereBuilder add(String join, String column, String op, Object value) {
        String o = op.trim().toUpperCase(java.util.Locale.US);
        String col = "`" + column + "`";
        // A null value with = or IS becomes IS NULL and binds no argument, because a comparison
        // with NULL under = is never true in SQL. For example, and("name", "=", null) gives `name`
        // IS NULL.
        if (value == null && ("=".equals(o) || "IS".equals(o))) return join(join, col + " IS NULL");
        if (value == null && ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o))) {
            return join(join, col + " IS NOT NULL");
        }
        // Each value is added just before its "?" is appended, so argument order always matches
        // placeholder order.
        args.add(value);
        return join(join, col + " " + o + " ?");
    }

    private WhereBuilder add(String join, WhereBuilder where) {
        if (where == null || where.size == 0) return this;
        // The nested builder's arguments are copied before its text is wrapped in parentheses,
        // which keeps the order intact. For example, b("a","=",1).and(b("b","=",2).or("c","=",3))
        // gives `a` = ? AND (`b` = ? OR `c` = ?) with args [1, 2, 3].
        args.addAll(where.args);
        return join(join, "(" + where.sql + ")");
    }
}
