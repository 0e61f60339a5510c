// Marks a field as a table column; isId makes it the primary key (autoGen: int/long ids are assigned by SQLite).
package com.framework.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    String property() default "";

    boolean isId() default false;

    /**
     * With true, a null id is left for SQLite to assign on save.
     */
    boolean autoGen() default true;
}
