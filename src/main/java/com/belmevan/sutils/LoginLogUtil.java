/*
 * Looks up the device's public IP with a network request and keeps a login history in the local
 * database capped at LOGIN_COUNT. getIP2Address stores the returned IP on the application. When a
 * user is given, it also saves the response as a new record, after first deleting the oldest
 * record once the cap is reached. It then posts that record on the application bus. getList
 * supplies the logged-in user's records used for the cap.
 */
package com.belmevan.sutils;

import com.allavex.BaseApplication;
import com.beans.UserBean;
import com.framework.xutils.DbManager;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.ex.DbException;
import com.utils.OutherUtils;
import com.belmevan.Applica;
import com.belmevan.beans.LoginLogBean;
import com.belmevan.configs.API;

import java.util.ArrayList;
import java.util.List;

public class LoginLogUtil {
    /**
     * With 50 records stored, one is removed before the new one is saved, so the count stays at
     * 50.
     */
    public static final int LOGIN_COUNT = 50;

    /**
     * Records of the current user, oldest first by id; empty, never null, on failure.
     */
    public static List<LoginLogBean> getList(BaseApplication baseApplication){
        // The parameter is used only to read the login user id; the database comes from
        // BaseApplication.getInstance().
        DbManager db = BaseApplication.getInstance().getDbManager();
        List<LoginLogBean> list = new ArrayList<>();
        try {
            List<LoginLogBean> rows = db.selector(LoginLogBean.class).
                    where("userID", "=", ((Applica) baseApplication).getLoginUserId()).
                    orderBy("id", false)
                    .findAll();
            if (rows != null && rows.size() > 0)
                list.addAll(rows);
        } catch (DbException e) {

        }
        return list;
    }

    public static final void getIP2Address(UserBean.UserInfo user) {
        if (!OutherUtils.checkNetwork(BaseApplication.getInstance())) //没有网络就走吧
            return;
        final API.getIP2Address getIP2Address = new API.getIP2Address(null);
        getIP2Address.sendRequestPost(new AbsCallback<String>() {

            @Override
            public void onFinished() {
                // The IP is kept on the application even when no user was given.
                LoginLogBean loginLogBean = getJsonBean(LoginLogBean.class);
                if (loginLogBean != null)
                    BaseApplication.getInstance().WIP = loginLogBean.ip;
                if (loginLogBean == null || user == null)
                    return;
                DbManager db = BaseApplication.getInstance().getDbManager();
                try {
                    List<LoginLogBean> list = getList(BaseApplication.getInstance());
                    LoginLogBean oldest = null;
                    // The list is oldest first, so the first entry is the oldest one to remove.
                    if (list.size() >= LOGIN_COUNT)
                        oldest = list.get(0);
                    if (oldest != null)
                        db.delete(oldest);
                    // The record is stored under the passed user, while the cap above counts the
                    // logged-in user's records.
                    loginLogBean.userID = user.userId;
                    db.saveOrUpdate(loginLogBean);
                    ((Applica) BaseApplication.getInstance()).mBus.post(loginLogBean);
                } catch (DbException e) {

                }
            }
        });
    }
}
