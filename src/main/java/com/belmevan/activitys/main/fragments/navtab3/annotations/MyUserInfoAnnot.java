/*
 * Runtime annotation for types and fields that carries a name, a required order and an isTop flag
 * defaulting to false.
 */
package com.belmevan.activitys.main.fragments.navtab3.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MyUserInfoAnnot {

    String name();

    boolean isTop() default false;
    int order();
}
