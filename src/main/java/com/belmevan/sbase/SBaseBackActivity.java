/*
 * Does the same setup as SBaseActivity for screens built on BaseBackActivity, minus the EventBus
 * registration. Before the platform onCreate, the stored theme is applied and a presenter and
 * model from COFactory are bound. The screen restarts itself when the theme setting changes, and
 * onDestroy releases the presenter.
 */
package com.belmevan.sbase;

import android.content.Intent;
import android.os.Bundle;

import com.allavex.BaseBackActivity;
import com.utils.factory.COFactory;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.sutils.SpUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 新Activity,主activity继承于此类
 */

public abstract class SBaseBackActivity<P extends BasePresenter, M extends
        IBaseModle> extends BaseBackActivity {
    /**
     * 当前主题状态
     */
    public boolean isNight;
    private M mModle;
    public P mPresenter;
    protected EventBus mBus = Applica.getInstance().mBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isNight = SpUtil.isNight();
        setTheme(isNight ? R.style.AppDayTheme : R.style.AppNightTheme);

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
        // isNight is read only in onCreate, so a change made elsewhere is noticed on return and
        // restarts this screen.
        if (isNight != SpUtil.isNight()) {
            reload();
        }

    }

    @Override
    protected void onDestroy() {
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
        // Zero enter and exit animations on both sides of finish, together with NO_ANIMATION on
        // the intent, make the restart look instant.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }
}
