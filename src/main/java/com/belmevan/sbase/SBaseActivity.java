/*
 * Base screen that sets things up before the platform onCreate: the app's EventBus registration,
 * the day or night theme from stored settings, and a presenter and model supplied by COFactory.
 * The presenter is bound only when the activity implements IBaseView and a model exists. onResume
 * restarts the screen if the stored theme setting changed since creation, and onDestroy
 * unregisters from the bus and releases the presenter.
 */
package com.belmevan.sbase;

import android.content.Intent;
import android.os.Bundle;

import com.allavex.BaseActivity;
import com.utils.factory.COFactory;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.sutils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * 新Activity,主activity继承于此类
 */

public abstract class SBaseActivity<P extends BasePresenter, M extends IBaseModle>
        extends BaseActivity {
    protected EventBus mBus = Applica.getInstance().mBus;

    //当前主题状态
    public boolean isNight;

    private M mModle;
    public P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            mBus.register(this);
        } catch (EventBusException e) {
            // A screen without @Subscribe methods has nothing to receive.
        }


        isNight = SpUtil.isNight();
        // The theme has to be set before super.onCreate builds any views, or it would not apply to
        // this screen.
        setTheme(isNight ? R.style.AppDayTheme : R.style.AppNightTheme);

        // Indexes 0 and 1 follow the order of the class's type parameters P and M.
        mPresenter = COFactory.getT(this, 0);
        mModle = COFactory.getT(this, 1);
        /** 绑定presenter的中间层 */
        if (this instanceof IBaseView) {
            if (mModle != null) {
                mPresenter.setMV(mModle, this);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void requestPermissionSuccess() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNight != SpUtil.isNight()) {
            // isNight is read only in onCreate, so a theme change made on another screen shows up
            // here on return and triggers a restart.
            reload();
        }

    }

    @Override
    protected void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * 刷新界面
     * 跳转无动画
     */

    public void reload() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }
}
