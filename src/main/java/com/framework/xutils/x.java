// Entry point of the framework: app context, view injection, HTTP, tasks and databases.
package com.framework.xutils;

import android.app.Application;

import com.framework.xutils.common.TaskController;
import com.framework.xutils.db.DbManagerImpl;
import com.framework.xutils.http.HttpManager;
import com.framework.xutils.view.ViewInjector;

public final class x {
    /**
     * One shared injector, HTTP manager and task controller, created when the class is loaded.
     */
    private static final ViewInjector VIEW = new ViewInjector();
    private static final HttpManager HTTP = new HttpManager();
    private static final TaskController TASK = new TaskController();

    private x() {
    }

    public static boolean isDebug() {
        return Ext.debug;
    }

    public static Application app() {
        return Ext.app;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static TaskController task() {
        return TASK;
    }

    /**
     * Each call delegates to DbManagerImpl.getInstance with the given config.
     */
    public static DbManager getDb(DbManager.DaoConfig config) {
        return DbManagerImpl.getInstance(config);
    }

    /**
     * Holds process-wide settings. app() returns null until init has been called.
     */
    public static class Ext {
        /**
         * volatile, so a value set on one thread is seen by readers on other threads.
         */
        private static volatile Application app;
        private static volatile boolean debug;

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean d) {
            debug = d;
        }
    }
}
