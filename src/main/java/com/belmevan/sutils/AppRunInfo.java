/*
 * Counts how many seconds the app runs for each logged-in user, and for each of four tabs, saving
 * the totals in a local database table keyed by userid and usertype. A single lazily created
 * instance owns a background thread that ticks once a second. start() first uploads every stored
 * record and deletes each one whose upload succeeds. Once the pending upload count falls to zero,
 * or when nothing was stored, it builds a fresh runBean and starts the thread. onPause and
 * updateLogin merge runBean into the stored row and reset it for the current login, and the tick,
 * saves and upload callbacks all lock the instance.
 */
package com.belmevan.sutils;

import com.allavex.BaseApplication;
import com.framework.xutils.DbManager;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.ex.DbException;
import com.belmevan.Applica;
import com.belmevan.beans.AppRunInfoBean;
import com.belmevan.configs.API;

import java.util.List;

public class AppRunInfo {
    /**
     * A thread can be started only once, so after it terminates getInstan puts a new NEW-state
     * thread here.
     */
    private Thread countThread = null;
    public AppRunInfoBean runBean;
    private int tabIndex = 0;
    /**
     * While false (after onPause), ticks still add to appRunTime but no longer add to any tab
     * counter.
     */
    private boolean ifCount = true;
    /**
     * Number of stored records still waiting for their upload callback; the counting thread starts
     * only when this reaches zero.
     */
    private int notUploadCount = 0;
    private static AppRunInfo appRunInfo;

    private AppRunInfo() {
        getNewCountThread();
    }

    public static final AppRunInfo getInstan() {
        if (appRunInfo == null) {
            appRunInfo = new AppRunInfo();
        }
        // A thread that ended through onDestroy's interrupt is replaced here, so a later start()
        // has a NEW thread to run.
        if (appRunInfo.countThread != null && appRunInfo.countThread.getState() == Thread.State.TERMINATED)
            appRunInfo.getNewCountThread();
        return appRunInfo;
    }

    private Thread getNewCountThread() {
        countThread = new Thread() {
            // run is synchronized on the thread object because wait(1000) must hold that monitor;
            // wait releases it while sleeping, and an interrupt ends the wait with
            // InterruptedException, which leaves the loop.
            public synchronized void run() {
                try {
                    while (isAlive() && !isInterrupted()) {
                        // A tick holds the same lock as a save, so no second is lost or counted twice.
                        try {
                            synchronized (AppRunInfo.this) {
                                // If runBean is still null the NullPointerException is swallowed
                                // below and that second is not counted.
                                runBean.appRunTime++;
                                if (ifCount)
                                    updateTime();
                            }
                        } catch (Exception e) {
                        }
                        this.wait(1000);
                    }
                } catch (InterruptedException e) {

                }
            }

        };
        return countThread;
    }

    public void start() {
        ifCount = true;
        final DbManager dbm = BaseApplication.getInstance().getDbManager();
        List<AppRunInfoBean> beans = null;
        try {
            beans = dbm.findAll(AppRunInfoBean.class);
        } catch (Exception e) {
        }
        if (beans != null && beans.size() >= 1) {
            // The count is set before any request is sent, so no callback can see it at zero too
            // early.
            notUploadCount = beans.size();
            for (int i = 0; i < beans.size(); i++) {
                final API.sendCountInfo sendCountInfo = new API.sendCountInfo(new Object[]{beans.get(i).toJson()});
                // Each row gets its own where clause, so a successful callback deletes only the
                // row it uploaded.
                final WhereBuilder where = WhereBuilder.b("userid", "=", beans.get(i).userId)
                        .and("usertype", "=", beans.get(i).userType);
                sendCountInfo.sendRequestPost(new AbsCallback<String>() {
                    @Override
                    public void onFinished() {
                        synchronized (AppRunInfo.this) {
                            // A failed upload leaves the row for the next start() but still counts
                            // as finished, so the thread is not held back.
                            if (getIsSucces())
                                try {
                                    dbm.delete(AppRunInfoBean.class, where);
                                    notUploadCount--;
                                } catch (DbException e) {

                                }
                            else
                                notUploadCount--;
                            if (notUploadCount <= 0) {
                                notUploadCount = 0;
                                // Only a NEW thread is started; calling Thread.start a second time
                                // would throw IllegalThreadStateException.
                                if (countThread.getState() == Thread.State.NEW) {
                                    runBean = getAppRunInfo();
                                    countThread.start();
                                }
                            }
                        }
                    }
                });
            }
        } else if (countThread.getState() == Thread.State.NEW) {
            runBean = getAppRunInfo();
            countThread.start();
        }
    }

    public void onPause() {
        ifCount = false;
        // saveRunInfo also resets runBean to zero, so the seconds just saved are not added again.
        saveRunInfo(runBean);
    }

    public synchronized void updateLogin() {
        Applica app = (Applica) BaseApplication.getInstance();
        if (runBean == null)
            return;
        // With a non-null id this saves unless the id is empty and the login id is empty too; for
        // example an id of "" with login "u2" still saves.
        if (runBean.userId != null && (!"".equals(runBean.userId) || !runBean.userId.equals(app.getLoginUserId()))) {
            saveRunInfo(runBean);
        }
    }

    public void onResume() {
        updateLogin();
        ifCount = true;
    }

    public void onDestroy() {
        try {
            countThread.interrupt();
        } catch (Exception e) {

        }
    }

    public synchronized void updateTab(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    private synchronized void updateTime() {
        // Any tabIndex outside 0 to 3 adds to no tab counter.
        switch (tabIndex) {
            case 0:
                runBean.tab0Time++;
                break;
            case 1:
                runBean.tab1Time++;
                break;
            case 2:
                runBean.tab2Time++;
                break;
            case 3:
                runBean.tab3Time++;
                break;
            default:
                break;
        }
    }

    private AppRunInfoBean getDataInfo(String id, String type) {
        List<AppRunInfoBean> list = null;
        AppRunInfoBean bean = null;
        try {
            Applica app = (Applica) BaseApplication.getInstance();
            WhereBuilder where = WhereBuilder.b("userid", "=", id)
                    .and("usertype", "=", type);
            DbManager db = app.getDbManager();
            list = db.selector(AppRunInfoBean.class).where(where).findAll();
            // When several rows share one user and type, all of them are deleted and the count
            // starts again from zero.
            if (list != null && list.size() > 1) {
                db.delete(AppRunInfoBean.class, where);
                list.clear();
            } else {
                if (list != null && list.size() == 1) {
                    // A single row is copied field by field into a new bean, and any field not
                    // copied keeps its default.
                    bean = new AppRunInfoBean();
                    bean.appRunTime = list.get(0).appRunTime;
                    bean.tab0Time = list.get(0).tab0Time;
                    bean.tab1Time = list.get(0).tab1Time;
                    bean.tab2Time = list.get(0).tab2Time;
                    bean.tab3Time = list.get(0).tab3Time;
                    bean.userId = list.get(0).userId;
                    bean.userType = list.get(0).userType;
                    bean.os = list.get(0).os;
                }
            }
        } catch (DbException e) {
        }
        // No row, duplicates or a database error all give a zero-count bean for the given id and
        // type.
        if (bean == null) {
            bean = new AppRunInfoBean();
            bean.userId = id;
            bean.userType = type;
        }
        return bean;
    }

    private synchronized void saveRunInfo(AppRunInfoBean bean) {
        try {
            if (runBean == null)
                return;
            DbManager db = BaseApplication.getInstance().getDbManager();
            // Read, delete, add and save keep one row per userid and usertype, holding that user's
            // running total.
            AppRunInfoBean stored = getDataInfo(runBean.userId, runBean.userType);
            WhereBuilder where = WhereBuilder.b("userid", "=", runBean.userId)
                    .and("usertype", "=", runBean.userType);
            try {
                db.delete(AppRunInfoBean.class, where);
            } catch (Exception e) {

            }
            // When the sum reaches Integer.MAX_VALUE, every counter is set to that maximum instead
            // of being added.
            if (stored.appRunTime + bean.appRunTime >= Integer.MAX_VALUE) {
                stored.appRunTime = Integer.MAX_VALUE;
                stored.tab0Time = Integer.MAX_VALUE;
                stored.tab1Time = Integer.MAX_VALUE;
                stored.tab2Time = Integer.MAX_VALUE;
                stored.tab3Time = Integer.MAX_VALUE;
            } else {
                stored.appRunTime += bean.appRunTime;
                stored.tab0Time += bean.tab0Time;
                stored.tab1Time += bean.tab1Time;
                stored.tab2Time += bean.tab2Time;
                stored.tab3Time += bean.tab3Time;
            }
            db.saveOrUpdate(stored);
            db.findAll(AppRunInfoBean.class);
            // Resetting runBean to zero under the current login means the next save adds only
            // newly counted seconds, credited to whoever is logged in now.
            init();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        Applica app = (Applica) BaseApplication.getInstance();
        runBean.appRunTime = 0;
        runBean.tab0Time = 0;
        runBean.tab1Time = 0;
        runBean.tab2Time = 0;
        runBean.tab3Time = 0;
        runBean.userId = app.getLoginUserId();
        runBean.userType = app.getUserType();
    }

    /**
     * A zero-count bean for the current login; saveRunInfo adds it to any stored record.
     */
    private synchronized AppRunInfoBean getAppRunInfo() {
        runBean = new AppRunInfoBean();
        init();
        return runBean;
    }

}
