/*
 * Model that sends the two home-tab requests: each method wraps its params in the matching API
 * request object, sends it as a POST with the given callback, and returns the Cancelable that the
 * send produces.
 */
package com.belmevan.activitys.main.fragments.navtab0;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.belmevan.configs.API;

public class NavTab0ModleImpl extends NavTab0Contract.NavTab0Modle {
    @Override
    Callback.Cancelable getBaners(AbsCallback<String> callback, Object[] params) {
        API.getBanner api = new API.getBanner(params);
        return api.sendRequestPost(callback);
    }

    @Override
    Callback.Cancelable getMyApp(AbsCallback<String> callback, Object[] params) {
        API.getMyApp api = new API.getMyApp(params);
        return api.sendRequestPost(callback);
    }

}
