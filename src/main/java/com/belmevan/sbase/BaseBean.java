package com.belmevan.sbase;

/**
 * 自定义数据结构,从后台获取数据的bean一定要继承此bean
 */

public class BaseBean {
}
