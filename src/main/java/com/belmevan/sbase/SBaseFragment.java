/*
 * Base fragment whose presenter and model come from COFactory when it attaches. They are bound in
 * onCreateView when the fragment implements IBaseView and a model exists, and released in
 * onDetach.
 */
package com.belmevan.sbase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allavex.BaseFragment;
import com.utils.factory.COFactory;

/**
 * 新Fragment,主Fragment继承于此类
 */
public abstract class SBaseFragment<P extends BasePresenter, M extends IBaseModle> extends BaseFragment {

    private M mModle;
    public P mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter = COFactory.getT(this, 0);
        mModle = COFactory.getT(this, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** 绑定presenter的中间层 */
        if (this instanceof IBaseView) {
            if (mModle != null) {
                // Binding here runs setMV, and so the presenter's onStart, every time the view is
                // created, e.g. again after returning from the back stack.
                mPresenter.setMV(mModle, this);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (null != mPresenter) {
            // Destroying the presenter ends its Rx subscriptions; nulling both references makes a
            // later attach start with new ones from onAttach.
            mPresenter.onDestroy();
            mPresenter = null;
        }
        if (null != mModle) {
            mModle = null;
        }
        super.onDetach();
    }


}
