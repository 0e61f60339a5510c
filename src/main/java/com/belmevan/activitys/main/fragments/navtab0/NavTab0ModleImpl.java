package com.belmevan.activitys.main.fragments.navtab0;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.belmevan.configs.API;

/**
 * Each call wraps the parameters in its API request, sends it as a POST and returns the handle so
 * it can be cancelled.
 */
public class NavTab0ModleImpl extends NavTab0Contract.NavTab0Modle {
    @Override
    Callback.Cancelable getBaners(AbsCallback<String> callback, Object[] successParams) {
        API.getBanner api = new API.getBanner(successParams);
        return api.sendRequestPost(callback);
    }

    @Override
    Callback.Cancelable getMyApp(AbsCallback<String> callback, Object[] successParams) {
        API.getMyApp api = new API.getMyApp(successParams);
        return api.sendRequestPost(callback);
    }

}
