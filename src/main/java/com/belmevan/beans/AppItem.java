/*
 * One app entry shown in the app lists, plus static helpers that act on such entries. checkApp
 * decides from APPTARGET and the signed-in user's types whether the app may be used. addApp and
 * delApp send a request for the signed-in user and show a progress dialog until the reply arrives;
 * on success they post an AppUpdate so listeners refresh. orderMyApp sorts a copy of the desktop
 * list by ORDERPOS. moveFinish packs the current positions into MyAppItemOrder rows and sends them
 * through synService.
 */
package com.belmevan.beans;

import android.content.Context;

import com.allavex.BaseActivity;
import com.allavex.BaseApplication;
import com.allavex.baseinterface.IBaseActivity;
import com.framework.xutils.common.AbsCallback;
import com.google.gson.Gson;
import com.belmevan.Applica;
import com.belmevan.beans.dbbeans.MyAppItemOrder;
import com.belmevan.configs.API;
import com.belmevan.eventbus.AppUpdate;
import com.belmevan.provider.AbstractDataProvider;
import com.belmevan.sutils.ModelUtils;
import com.belmevan.ui.dialog.PublicDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * APP的Item类
 */

public class AppItem extends AbstractDataProvider.Data<AppItem> {
    public String APPID;
    public String APPNAME;
    public String APPDETAIL;
    public String APPURL;
    public String APPHEADIMG;
    public int DOWNLOAD;
    public String APPTARGET;
    /**
     * Position on the user's desktop; lower values come first in orderMyApp.
     */
    public int ORDERPOS = 0;
    public boolean unInstan = false;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    /**
     * 检查APP是否有访问权限
     */
    public static final boolean checkApp(AppItem appItem) {
        // APPTARGET and the user type are comma-separated lists. A target of 0 admits every user;
        // otherwise one shared value is enough. Example: target 2,3 with user types 1,3 matches on
        // 3 and returns true, while an empty or null target returns false.
        if (appItem == null) return false;
        Applica applica = Applica.getInstance();
        String APPTARGET = appItem.APPTARGET;//App目标类型
        if (APPTARGET != null && !"".equals(APPTARGET)) {
            String[] APPTARGETs = appItem.APPTARGET.split("[,]");
            String[] usertypes = applica.getUserType().split("[,]");//用户类型
            for (int i = 0; i < APPTARGETs.length; i++) {
                if("0".equals(APPTARGETs[i])){
                    return true;
                }
                for (int j = 0; j < usertypes.length; j++) {
                    if (APPTARGETs[i].equals(usertypes[j])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void addApp(final Context context, final AppItem appItem) {
        final Applica mApp = Applica.getInstance();
        // No request is sent without a signed-in user; the toast asks the user to log in.
        if (mApp.getLoginUser() == null) {
            BaseActivity.Toast("请登录后再试");
            return;
        }
        final PublicDialog cpd = new PublicDialog(context);
        cpd.show("下载应用中...");
        Object[] os = {mApp.getLoginUserId(), appItem.APPID};
        new API.addApp(os).sendRequestPost(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                // The dialog is closed first so it goes away whatever the outcome.
                cpd.cancel();
                if (getIsSucces()) {
                    AddAppJson rbean = getJsonBean(AddAppJson.class);
                    if (ModelUtils.isNotNull(rbean) && rbean.result) {
                        addAppOrderDB(appItem);
                        // Action code 0 marks an added app; delApp posts the same event with 1.
                        AppUpdate appUpdate = new AppUpdate(appItem, 0);
                        mApp.mBus.post(appUpdate);
                    } else {
                        // Shows the server's message when a reply was parsed, otherwise a generic
                        // failure text.
                        BaseActivity.Toast(ModelUtils.isNotNull(rbean) ? rbean.msg : "下载应用,未完成");
                    }
                } else {
                    BaseActivity.Toast("下载应用,未完成");
                }
            }
        });
    }

    public static void delApp(final Context context, final AppItem appItem) {
        final Applica mApp = Applica.getInstance();
        // Same flow as addApp, but sent to the remove endpoint.
        if (mApp.getLoginUser() == null) {
            BaseActivity.Toast("请登录后再试");
            return;
        }
        final PublicDialog cpd = new PublicDialog(context);
        cpd.show("删除应用中");
        Object[] os = {mApp.getLoginUserId(), appItem.APPID};
        new API.removeApp(os).sendRequestPost(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                cpd.cancel();
                if (getIsSucces()) {
                    AddAppJson rbean = getJsonBean(AddAppJson.class);
                    if (ModelUtils.isNotNull(rbean) && rbean.result) {
                        delAppOrderDB(appItem);
                        AppUpdate appUpdate = new AppUpdate(appItem, 1);
                        mApp.mBus.post(appUpdate);
                    } else {
                        BaseActivity.Toast(ModelUtils.isNotNull(rbean) ? rbean.msg : "删除应用,未完成");
                    }
                } else {
                    BaseActivity.Toast("删除应用,未完成");
                }
            }
        });
    }

    /**
     * 排序本地桌面显示APP数据
     */
    public static List<AppItem> orderMyApp(List<AppItem> myAppItems) {
        Applica.getInstance().getDbManager();
        List<AppItem> myAItems = new ArrayList<>();
        Applica.getInstance().getLoginUserId();
        // Sorting a copy leaves the caller's list in its original order.
        myAItems.addAll(myAppItems);
        // 按ORDERPOS冒泡排序
        for (int i = 0; i < myAItems.size(); i++) {
            for (int j = 0; j < myAItems.size() - i - 1; j++) {
                AppItem s0 = myAItems.get(j);
                AppItem s1 = myAItems.get(j + 1);
                // The strict comparison keeps items with equal ORDERPOS in their input order.
                // Example: positions 3,1,2 come out as 1,2,3.
                if (s0.ORDERPOS > s1.ORDERPOS) {
                    myAItems.set(j, s1);
                    myAItems.set(j + 1, s0);
                }
            }
        }
        return myAItems;
    }

    public static void addAppOrderDB(AppItem appItem) {
    }

    public static void delAppOrderDB(AppItem appItem) {
    }

    public static void moveFinish(IBaseActivity activity, List<AppItem> appItems) {
        List<MyAppItemOrder> myAppItemOrders = new ArrayList<>();
        String userId = Applica.getInstance().getLoginUserId();
        // Each row records the ORDERPOS already set on the item, so positions must be assigned
        // before this runs.
        for (int i = 0; i < appItems.size(); i++) {
            MyAppItemOrder myAppItemOrder = new MyAppItemOrder();
            AppItem appItem = appItems.get(i);
            myAppItemOrder.appid = appItem.APPID;
            myAppItemOrder.userid = userId;
            myAppItemOrder.orderPos = appItem.ORDERPOS;
            myAppItemOrders.add(myAppItemOrder);
        }
        // The sync is skipped when the stored login user id is empty.
        if (!"".equals(((Applica) BaseApplication.getInstance()).getLoginUserId())) {
            synService(activity, myAppItemOrders);
        }
    }

    /**
     * 查询是否重复
     */
    public static boolean checkDB(List<MyAppItemOrder> list, String id) {
        // Linear scan that returns true as soon as any row's appid equals id; an empty list gives
        // false.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).appid.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新本地桌面APP排序顺序
     */
    private static void synService(IBaseActivity activity, List<MyAppItemOrder> list) {
        final PublicDialog cpd = new PublicDialog(activity.getActivityView().getContext());
        cpd.show("同步中...");
        // The whole list goes as one JSON array in a single request parameter.
        Object[] os = {new Gson().toJson(list)};
        new API.updateDesktop(os).sendRequestPost(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                // Only the dialog is closed; the reply is not inspected, so a failed sync shows
                // nothing to the user.
                cpd.cancel();
            }
        });
    }
}
