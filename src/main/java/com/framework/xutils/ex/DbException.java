// Checked exception of every DbManager operation.
package com.framework.xutils.ex;

/**
 * A checked exception, so every database call site must handle or declare it.
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
