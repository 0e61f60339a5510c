// Request callback that keeps the response body and whether the request succeeded.
package com.framework.xutils.common;

import com.framework.xutils.common.util.LogUtil;
import com.google.gson.Gson;

/**
 * Records the outcome so a caller can read it after the request; volatile makes writes from a
 * worker thread visible to the reading thread.
 */
public class AbsCallback<T> implements Callback.CommonCallback<T> {
    private volatile String result;
    private volatile boolean isSucces;

    @Override
    public void onSuccess(T result) {
        // Any result type is kept as its String.valueOf text.
        this.result = result == null ? null : String.valueOf(result);
        this.isSucces = true;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        this.isSucces = false;
        LogUtil.e("AbsCallback", "request failed: " + ex);
    }

    @Override
    public void onFinished() {
    }

    public boolean getIsSucces() {
        return isSucces;
    }

    public String getResult() {
        return result;
    }

    /**
     * Parses the kept text with Gson; blank text or malformed JSON gives null instead of an
     * exception.
     */
    public <B> B getJsonBean(Class<B> type) {
        String r = result;
        if (r == null || r.trim().isEmpty()) return null;
        try {
            return new Gson().fromJson(r, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
