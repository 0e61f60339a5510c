/*
 * Ties RxBus subscriptions and other Rx disposables to the lifetime of one owner. on registers
 * with the shared bus and delivers events on the Android main thread, add collects any other
 * disposable, and clear disposes them all and unregisters each bus subject.
 */
package com.belmevan.sbase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于Rx的Manager,用于管理rxbus的事件和rxjava相关代码的生命周期处理
 */

public class RxManager {

    public RxBus mRxBus;

    public RxManager() {
        mRxBus = RxBus.$();
    }

    /**
     * Each observable with its event name, so clear unregisters every one, even two of one name.
     */
    private Map<Observable<?>, String> mObservables = new HashMap<>();
    private CompositeDisposable mCompositeSubscription = new CompositeDisposable();

    /**
     * 订阅事件，在主线程中回调
     */
    public void on(String eventName, Consumer<Object> action1) {
        // Each call registers a fresh subject, so subscribing twice to one name delivers every
        // event twice.
        Observable<?> mObservable = mRxBus.register(eventName);
        mObservables.put(mObservable, eventName);
        /** 订阅 */
        mCompositeSubscription.add(mObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1)
        );
    }

    public void add(Disposable mDisposable) {
        mCompositeSubscription.add(mDisposable);
    }

    /**
     * 取消事件和rxjava生命周期
     */

    public void clear() {
        // A disposed CompositeDisposable disposes anything added to it later, so subscriptions
        // added after clear are cancelled at once.
        mCompositeSubscription.dispose();// 取消所有订阅
        for (Map.Entry<Observable<?>, String> entry : mObservables.entrySet()) {
            mRxBus.unregister(entry.getValue(), entry.getKey());
        }
    }


    /**
     * 发送
     */
    public void post(Object tag, Object content) {
        mRxBus.post(tag, content);
    }
}
