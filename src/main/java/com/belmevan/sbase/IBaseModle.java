/*
 * Declares the data operations every model offers: a network request given a callback, database
 * reads with optional filtering, save, update and delete by entity, by class or by condition, and
 * JSON-to-object conversion. BaseAbsModel implements all of them.
 */
package com.belmevan.sbase;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.http.RequestParams;

import java.util.List;

/**
 * 数据层抽象类,所有数据层接口都要继承
 *
 */

public interface IBaseModle {

    Callback.Cancelable loadNetData(RequestParams mRequestParams, AbsCallback<?> mCallBack);

    <T> List<T> loadDBData(Class<T> mBeanClass);

    <T> List<T> loadDBData(Class<T> mBeanClass, WhereBuilder mWhere);

    <T> boolean saveOrUpdate(T mData);

    <T> boolean update(T mEntity, String... mUpdateColumnNames);

    <T> boolean update(Class<T> mBeanClass, WhereBuilder mWhere);

    <T> boolean delete(T mBean);

    <T> boolean delete(Class<T> mBeanClass);

    <T> int delete(Class<T> mBeanClass, WhereBuilder mWhere);

    <T> T json2bean(String json, Class<T> mBeanClass);

}
