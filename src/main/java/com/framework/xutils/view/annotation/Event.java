// Binds the method as the listener (type, a click listener by default) of the views with these ids.
package com.framework.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();

    /**
     * Must be an interface whose simple name X matches a public setX(listener) on the view.
     */
    Class<?> type() default View.OnClickListener.class;
}
