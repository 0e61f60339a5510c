/*
 * Sends the news class request with the given parameters and returns its cancelable handle; the
 * result goes to the callback.
 */
package com.belmevan.activitys.main.fragments.navtab1;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.belmevan.configs.API;

public class NavTab1ModleImpl extends NavTab1Contract.NavTab1Modle {
    @Override
    public Callback.Cancelable getUserTag(AbsCallback<String> absCallback,Object[] params) {
        return new API.getNewsClass(params).sendRequestPost(absCallback);
    }
}
