/*
 * Marks a BaseAPI subclass with its request path and ordered parameter names; runtime retention
 * lets BaseAPI read it when an instance is built.
 */
package com.belmevan.configs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BHttp
{
    //请求路径
    String path();

    //参数名字们
    String[] paramsName();

}
