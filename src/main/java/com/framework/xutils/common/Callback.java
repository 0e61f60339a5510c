// Callback types of asynchronous requests.
package com.framework.xutils.common;

public interface Callback {
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    /**
     * Listener for one request's outcome, with separate success and failure methods plus a
     * finishing notification.
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onFinished();
    }
}
