/*
 * Shows the settings page: the app version, the cache size with a clear option, the last login
 * address, a push-notification switch kept in sync with the server, a logout row and a link to the
 * system app-details screen. init fetches the server's push state and applies the login-dependent
 * visibility; onResume refreshes the cache size and login address each time the page shows. The
 * switch's last confirmed state is kept in pushCurr so a failed server update can roll the switch
 * back. Slow disk work runs on x.task() and is posted back before any view changes.
 */
package com.belmevan.activitys.main.fragments.navtab3.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allavex.BaseActivity;
import com.allavex.BaseFragment;
import com.allavex.baseinterface.IBaseActivity;
import com.beans.UserBean;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.Event;
import com.framework.xutils.view.annotation.ViewInject;
import com.framework.xutils.x;
import com.permission.AcpListener;
import com.utils.OutherUtils;
import com.belmevan.Applica;
import com.belmevan.activitys.main.fragments.navtab2.MessageFragmentNew;
import com.belmevan.R;
import com.belmevan.beans.LoginLogBean;
import com.belmevan.beans.SetingJson;
import com.belmevan.beans.dbbeans.GetSetingJson;
import com.belmevan.configs.API;
import com.belmevan.sutils.LoginLogUtil;
import com.belmevan.sutils.ModelUtils;
import com.belmevan.sutils.SpUtil;
import com.belmevan.ui.dialog.PublicDialog;
import com.belmevan.ui.switchbutton.SlideSwitch;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@ContentView(R.layout.fragment_my_seting)
public class SetingFragment extends BaseFragment implements IUpdateUser {
    @ViewInject(R.id.push_switch)
    SlideSwitch push_switch;//推送开关
    @ViewInject(R.id.version_name)
    TextView version_name;//版本名字
    @ViewInject(R.id.version_cache)
    TextView version_cache;//版本缓存
    @ViewInject(R.id.getSetingLayout)
    LinearLayout getSetingLayout;
    @ViewInject(R.id.my_seting_loginAddress)
    TextView my_seting_loginAddress;
    /**
     * Storage permissions requested before the cache is read or deleted.
     */
    final String[] primss = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    Applica mApp = Applica.getInstance();
    protected EventBus mBus = mApp.mBus;
    /**
     * Last state the server confirmed; it is set after the status fetch and after a successful
     * update, and restored into the switch when an update fails.
     */
    boolean pushCurr = false;//推送开关的状态改变前状态
    LoginLogBean loginLog = null;

    public static Fragment getInstance() {
        SetingFragment fragment = new SetingFragment();
        Bundle bs = new Bundle();
        fragment.setArguments(bs);
        return fragment;
    }

    @Override
    public void init() {
        version_name.setText(OutherUtils.getVersionName(getContext()));
        push_switch.setShapeType(SlideSwitch.SHAPE_CIRCLE);
        pushCurr = push_switch.getIsOpen();
        getStutis();
        checkLogin();
        // Logout clears the user in SpUtil and in the application object, then refreshes this
        // page's login-dependent rows and push state.
        rootView.findViewById(R.id.my_exit_login_linear).setOnClickListener(v -> {
            SpUtil.setUser(null);
            mApp.setUser(null);
            updateUser(mApp.getLoginUser());
        });
        // Both directions send the same request type, because seting reads the switch's new state
        // itself.
        push_switch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                //开启推送
                seting(API.setting.PUST_TYPE);
            }

            @Override
            public void close() {
                //关闭推送
                seting(API.setting.PUST_TYPE);
            }
        });
        checkUpdateApk();
    }

    private void updateCacheShow(TextView version_cache) {
        ((IBaseActivity)getContext()).requestPermiss(primss, new AcpListener() {
            @Override
            public void onGranted() {
                version_cache.setText("读取中");
                x.task().run(() -> {
                    String cache = OutherUtils.getDownSeep(0, getDirSize(), OutherUtils.DW_X.DW_bit);
                    x.task().post(() -> {
                        version_cache.setText(cache);
                    });
                });
            }

            @Override
            public void onDenied(List<String> permissions) {
                version_cache.setText("--");
            }
        });

    }

    /**
     * 删除当前app缓存包文件
     */
    private void delMyCache() {
        // The steps run in this order: permission, confirmation dialog, progress dialog,
        // background delete, and then, in the posted callback, the dialog closes and the size is
        // recomputed.
        IBaseActivity iba = (IBaseActivity) getContext();
        iba.requestPermiss(primss, new AcpListener() {
            @Override
            public void onGranted() {
                iba.getSelectDialog("提示", "是否清除缓存?\n(包括已缓存的图片、日志等)", v -> {
                    PublicDialog dialog = new PublicDialog(getContext());
                    dialog.show("清除缓存...");
                    x.task().run(() -> {
                        DeleteCache.delCache(iba);
                        // The cached school introduction is removed along with the cache, only
                        // if it is a regular file.
                        File introduceFile = new File(Applica.getInstance().getExternalCacheDir(), MessageFragmentNew.cache_fiel_name);
                        if (introduceFile.exists() && introduceFile.isFile()) {
                            introduceFile.delete();
                        }
                        x.task().post(() -> {
                            dialog.cancel();
                            updateCacheShow(version_cache);
                        });
                    });
                }).build();
            }

            @Override
            public void onDenied(List<String> permissions) {
                iba.toast("权限申请被拒绝!");
            }
        });
    }

    private long getDirSize() {
        return DeleteCache.getDirSize((IBaseActivity) getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCacheShow(version_cache);
        // Null is enough here because the address shown comes from the last stored login log.
        updateLoginAddress(null);
    }

    @Override
    public void updateUser(UserBean.UserInfo userInfo) {
        // While rootView is still null the refresh is skipped; init runs checkLogin and getStutis
        // itself.
        if (rootView != null) {
            checkLogin();
            getStutis();
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    public void updateLoginAddress(LoginLogBean loginLog) {

        if (rootView != null) {
            List<LoginLogBean> list = LoginLogUtil.getList(mApp);
            // The newest entry is taken as the last one in the list; with no entries the field
            // becomes null and the text keeps its previous value.
            this.loginLog = (list == null || list.size() <= 0) ? null : list.get(list.size() - 1);
            if (this.loginLog != null) {
                my_seting_loginAddress.setText(this.loginLog.address);
            }
        }
    }


    /**
     * Bound by annotation to the clear-cache, login-address and app-details rows.
     */
    @Event({R.id.my_seting_itemNew1,R.id.my_seting_itemNew3, R.id.my_seting_itemNew4})
    private void itemClick(View view) {
        switch (view.getId()) {
            //清除缓存
            case R.id.my_seting_itemNew1:
                delMyCache();
                break;
            //登录地点
            case R.id.my_seting_itemNew3:
                BaseActivity.Toast("登录地点: 0米范围");
                break;
            //应用详情设置
            case R.id.my_seting_itemNew4:
                // Opens the system details screen for this package, and only after the user
                // confirms the warning dialog.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                ((IBaseActivity) getContext()).getSelectDialog("警告",
                        "将会清除程序所有数据,是否继续?", view1 -> {
                            toActivity(intent, 0);
                        }).build();
                break;
        }
    }

    /**
     * 未登录状态控制
     *
     * @return
     */
    private boolean checkLogin() {
        // Without a login user id, the item0 row and the login-address row are hidden.
        if (TextUtils.isEmpty(mApp.getLoginUserId())) {
            rootView.findViewById(R.id.my_seting_item0).setVisibility(View.GONE);
            rootView.findViewById(R.id.my_seting_itemNew3).setVisibility(View.GONE);
            return false;
        } else {
            rootView.findViewById(R.id.my_seting_item0).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.my_seting_itemNew3).setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * 查询当前状态
     */
    public void getStutis() {
        //查询旧状态
        getSetingLayout.setVisibility(View.VISIBLE);
        // The layout shown above stays visible until the response arrives and is hidden at the end
        // of onFinished.
        Object[] params = new Object[]{mApp.getLoginUserId()};
        new API.getSettingPush(params).sendRequestPost(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                // Whatever the request outcome, when the parsed bean or its data is null or empty
                // the switch is left as it was and only pushCurr is resynced.
                GetSetingJson getSetingJson = getJsonBean(GetSetingJson.class);
                if (ModelUtils.isNotNull(getSetingJson)
                        && ModelUtils.isNotNull(getSetingJson.data)
                        && getSetingJson.data.size() > 0) {
                    GetSetingJson.SetingStatus status;
                    for (int i = 0; i < getSetingJson.data.size(); i++) {
                        status = getSetingJson.data.get(i);
                        // Only entries with TYPE "1" are the push setting, and a STATE other than
                        // "0" or "1" leaves the switch unchanged; TYPE "1" with STATE "0", for
                        // example, turns it off.
                        if ("1".equals(status.TYPE)) {
                            if ("0".equals(status.STATE)) {//关
                                push_switch.setState(false, false);
                            } else if ("1".equals(status.STATE)) {//开
                                push_switch.setState(true, false);
                            }
                        }
                    }
                }
                pushCurr = push_switch.getIsOpen();
                getSetingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置
     *
     * @param setType
     */
    public void seting(int setType) {
        PublicDialog pd = new PublicDialog(getContext());
        // The params are user id, setting type and value; turning push on gives {userId, "1",
        // "1"}, while other setTypes send empty strings.
        Object[] params = new Object[]{mApp.getLoginUserId(), "", ""};
        if (setType == API.setting.PUST_TYPE) {//推送
            params[1] = "1";
            params[2] = push_switch.getIsOpen() ? "1" : "0";
        }
        pd.show("更新设置...");
        new API.setting(params).sendRequestPost(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                if (getIsSucces()) {
                    SetingJson setingJson = getJsonBean(SetingJson.class);
                    // Success needs both a successful request and result true in the body; only
                    // then does pushCurr take the switch's new state.
                    if (ModelUtils.isNotNull(setingJson) && setingJson.result) {//完成
                        if (setType == API.setting.PUST_TYPE) {//推送
                            pushCurr = push_switch.getIsOpen();
                            push_switch.getIsOpen();
                        }
                    } else {//未完成
                        // Rolls the switch back to the last confirmed state; the message part is
                        // empty when no body object was parsed.
                        push_switch.setState(pushCurr, false);
                        BaseActivity.Toast("设置未完成" + "(" + (setingJson != null ? setingJson.msg : "") + ")");
                    }
                } else {
                    push_switch.setState(pushCurr, false);
                    BaseActivity.Toast("网络请求异常");
                }
                // The progress dialog is closed on every path.
                pd.cancel();
            }
        });
    }

    private void checkUpdateApk() {

    }
}
