/*
 * Holds a model and a view for one screen and binds them through setMV, which then calls onStart.
 * It also owns an RxManager whose subscriptions and bus registrations onDestroy releases.
 */
package com.belmevan.sbase;

import com.allavex.BaseActivity;

public abstract class BasePresenter<M extends IBaseModle, V> {

    /** 数据层 */
    protected M mModle;
    /** 视图层 */
    protected V mView;
    /** rxjava管理类 */
    public RxManager mRxManager;
    public BasePresenter() {
        mRxManager = new RxManager();
    }

    /**
     * 如果有MVP模式，就需要调用次方法绑定MV，并开始操作
     *
     * @param mModle 对应模型层
     * @param mView  对应视图层
     */
    public void setMV(M mModle, V mView) {
        this.mModle = mModle;
        this.mView = mView;
        // onStart runs only after both fields are set, so subclasses can use the model and view
        // there; each setMV call runs onStart again.
        this.onStart();
    }

    public void toast(String msg) {
        BaseActivity.Toast(msg);
    }

    /**
     * 释放资源，为了避免资源释放不掉，Activity不鸟直接在onDestroy方法中调用
     * super.onDestroy();
     * mPresenter.onDestroy();
     */
    public void onDestroy() {
        mRxManager.clear();
    }

    /**
     * 可以用此方法初始化一些数据 setMV VM 之后才调用
     */
    public abstract void onStart();

    public V getMvpView() {
        return mView;
    }

    public M getMvpModle() {
        return mModle;
    }
}
