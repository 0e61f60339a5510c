/*
 * Gives every model one shared implementation of network and local database access. Requests are
 * posted through the xutils HTTP client. Each database call fetches the application's DbManager
 * and turns a DbException into a plain result (an empty list, false or -1) instead of throwing.
 * The methods are final, so subclasses can add their own queries but cannot change these.
 */
package com.belmevan.sbase;

import com.allavex.BaseApplication;
import com.framework.xutils.DbManager;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.ex.DbException;
import com.framework.xutils.http.RequestParams;
import com.framework.xutils.x;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAbsModel implements IBaseModle {

    /**
     * 访问网络数据 可直接使用
     */
    @Override
    public final Callback.Cancelable loadNetData(RequestParams params, AbsCallback<?> callback) {
        // Always sends a POST; the result arrives through the callback, and the returned handle
        // can cancel the request.
        return x.http().post(params, callback);
    }

    /**
     * 加载本地数据
     */
    @Override
    public final <T> List<T> loadDBData(Class<T> beanClass) {
        // An empty WhereBuilder adds no condition, so every row of the bean's table is read.
        return loadDBData(beanClass, WhereBuilder.b());
    }

    /**
     * 加载本地数据,带筛选
     * 查询条件中，可添加and，or条件，需要对逻辑概念有所了解，否则容易出现逻辑错误
     * where.and(WhereBuilder.b("columnName", "=", value));
     * where.or(WhereBuilder.b("columnName", "=", value));
     */
    @Override
    public final <T> List<T> loadDBData(Class<T> beanClass, WhereBuilder where) {
        DbManager manager = BaseApplication.getInstance().getDbManager();
        List<T> ls;
        try {
            ls = manager.selector(beanClass).where(where).findAll();
        } catch (DbException e) {
            // A DbException yields a new empty list rather than propagating, so callers see no
            // error.
            ls = new ArrayList<>();
        }
        return ls;
    }

    /**
     * 保存或更新本地数据
     */
    @Override
    public final <T> boolean saveOrUpdate(T data) {
        DbManager manager = BaseApplication.getInstance().getDbManager();
        try {
            // True means the call finished without a DbException; false means the write failed.
            manager.saveOrUpdate(data);
            return true;
        } catch (DbException e) {
            return false;
        }
    }

    /**
     * 更新本地数据
     */
    @Override
    public final <T> boolean update(T entity, String... updateColumnNames) {
        DbManager manager = BaseApplication.getInstance().getDbManager();
        try {
            manager.update(entity, updateColumnNames);
            return true;
        } catch (DbException e) {
            return false;
        }
    }

    /**
     * 更新本地数据
     */
    @Override
    public final <T> boolean update(Class<T> beanClass, WhereBuilder where) {
        DbManager manager = BaseApplication.getInstance().getDbManager();
        try {
            manager.update(beanClass, where);
            return true;
        } catch (DbException e) {
            return false;
        }
    }

    /**
     * 删除本地数据
     */
    @Override
    public final <T> boolean delete(T bean) {
        DbManager manager = BaseApplication.getInstance().getDbManager();
        try {
            manager.delete(bean);
            return true;
        } catch (DbException e) {
            return false;
        }
    }

    /**
     * 删除本地数据
     */
    @Override
    public final <T> boolean delete(Class<T> beanClass) {
        DbManager manager = BaseApplication.getInstance().getDbManager();
        try {
            manager.delete(beanClass);
            return true;
        } catch (DbException e) {
            return false;
        }
    }

    /**
     * 删除本地数据
     */
    @Override
    public final <T> int delete(Class<T> beanClass, WhereBuilder where) {
        DbManager manager = BaseApplication.getInstance().getDbManager();
        // -1 marks a failed delete, kept apart from the row count the manager returns on success.
        int r = -1;
        try {
            r = manager.delete(beanClass, where);
        } catch (DbException e) {
        }
        return r;
    }

    /**
     * json转bean
     */
    @Override
    public final <T> T json2bean(String str, Class<T> type) {
        T t = null;
        try {
            Gson mG = new Gson();
            // Any parsing error, as well as a null or empty string, yields null, so callers must
            // check the result.
            t = mG.fromJson(str, type);
        } catch (Exception e) {
        }
        return t;
    }


    /**
     * 数组转list集合
     *
     * @param tt 数组 可以是bean集合
     */
    public static final <T> List<T> array2List(T[] tt) {
        List<T> list = new ArrayList<>();
        // The null check in the loop condition makes a null array give an empty list; elements are
        // copied one by one into a new, resizable list.
        for (int i = 0; tt != null && i < tt.length; i++) {
            list.add(tt[i]);
        }
        return list;
    }
}
