/*
 * Sets up the process once at start: loads AppConfig, records itself as the singleton that
 * getInstance returns, creates a MyHandler, fetches AppManager, starts the x framework with debug
 * logging, then calls the subclass's network hook.
 */
package com.allavex;

import android.app.Application;

import com.allavex.config.AppConfig;
import com.allavex.handler.MyHandler;
import com.framework.xutils.DbManager;
import com.framework.xutils.x;

/**
 * <p>
 * 【文件说明】：基类
 */
public abstract class BaseApplication extends Application {

    public static final String TAG = "VolleyPatterns";
    public String WIP = "0";
    private static BaseApplication sInstance;
    public AppManager appManager;
    // 数据库配置
    protected DbManager dbManager = null;

    public MyHandler handler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    public void init() {
        // 读取配置
        AppConfig.init(this);
        // 实例化
        sInstance = this;
        handler = new MyHandler();
        appManager = AppManager.getAppManager();
        // x框架
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
        //网络变化监听
        initNetStatusChange();
    }

    /**
     * init does not call this, so dbManager stays null and getDbManager returns null until a
     * subclass calls it and sets the field.
     */
    public abstract void initDbConfig();

    public abstract void initNetStatusChange();

    /**
     * Returns null until init has run.
     */
    public static synchronized BaseApplication getInstance() {
        return sInstance;
    }

    public DbManager getDbManager() {
        return dbManager;
    }

}
