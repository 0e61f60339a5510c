// HTTP over HttpURLConnection: async get/post with main-looper callbacks, and a blocking post.
package com.framework.xutils.http;

import com.framework.xutils.common.Callback;
import com.framework.xutils.common.util.KeyValue;
import com.framework.xutils.ex.HttpException;
import com.framework.xutils.x;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.FutureTask;

public final class HttpManager {
    /**
     * Connect and read timeout in milliseconds, applied to every request.
     */
    private static final int TIMEOUT = 15000;

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return send("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return send("POST", params, callback);
    }

    @SuppressWarnings("unchecked")
    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        // Runs the whole request on the calling thread, which blocks until the body is read. Any
        // failure, including HttpException, is thrown to the caller.
        String body = request("POST", params);
        // A null, String or Object result type returns the raw body. Any other type is parsed from
        // JSON by Gson, so {"code":0} fills a class that has an int code field.
        if (resultType == null || resultType == String.class || resultType == Object.class) return (T) body;
        return new Gson().fromJson(body, resultType);
    }

    /**
     * Cancellation handle shared by the caller, the worker and the posted callback. The cancelled
     * flag suppresses callbacks, and future.cancel(true) interrupts the thread running the request
     * if it has started.
     */
    private static final class Task implements Callback.Cancelable {
        volatile boolean cancelled;
        /**
         * Assigned in send right after construction and before the future is run. A cancel that
         * comes earlier only sets the flag.
         */
        volatile FutureTask<Void> future;

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(true);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Callback.Cancelable send(String method, RequestParams params, Callback.CommonCallback<T> cb) {
        Task task = new Task();
        task.future = new FutureTask<>(() -> {
            String body = null;
            Throwable err = null;
            try {
                body = request(method, params);
            } catch (Throwable e) {
                // Every failure, including HttpException for a non-2xx status, is caught here and
                // reported through onError instead of escaping the future.
                err = e;
            }
            final String b = body;
            final Throwable er = err;
            // Callbacks run only inside the block handed to the task controller's post, and the
            // flag is checked there. A cancel that lands between the request and this point
            // therefore suppresses every callback, onFinished included.
            x.task().post(() -> {
                if (task.cancelled || cb == null) return;
                try {
                    if (er != null) {
                        cb.onError(er, false);
                    } else {
                        try {
                            // The body is handed over as the callback's type without any
                            // conversion. An exception from onSuccess is reported through onError
                            // with true as the second argument, and onFinished runs in every case.
                            cb.onSuccess((T) b);
                        } catch (Throwable t) {
                            cb.onError(t, true);
                        }
                    }
                } finally {
                    cb.onFinished();
                }
            });
        }, null);
        // Returns at once. The request runs wherever the task controller runs the future.
        x.task().run(task.future);
        return task;
    }

    static String request(String method, RequestParams params) throws IOException {
        boolean post = "POST".equals(method);
        String url = params.getUri();
        String query = encode(params.getQueryStringParams());
        String body = encode(params.getBodyParams());
        // For GET, body parameters join the query, so query a=1 and body b=2 give ?a=1&b=2. For
        // POST they are sent as the form body instead.
        if (!post && !body.isEmpty()) query = query.isEmpty() ? body : query + "&" + body;
        // Uses & when the URI already has a query, so /list?p=1 plus a=1 gives /list?p=1&a=1.
        if (!query.isEmpty()) url += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setUseCaches(false);
            for (KeyValue h : params.getHeaders()) c.setRequestProperty(h.key, h.getValueStr());
            if (post) {
                byte[] bytes = body.getBytes("UTF-8");
                c.setDoOutput(true);
                // A Content-Type given through setHeader is kept. The form type is added only when
                // none was given.
                if (c.getRequestProperty("Content-Type") == null) {
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                }
                // Sends a fixed Content-Length so the body is not buffered. This must be set
                // before getOutputStream is called.
                c.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = c.getResponseCode();
            // A non-2xx code throws before any body is read, so error bodies never reach the
            // caller.
            if (code < 200 || code >= 300) throw new HttpException(code, c.getResponseMessage());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                // Decodes the body as UTF-8 whatever charset the response declares.
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            c.disconnect();
        }
    }

    private static String encode(List<KeyValue> kvs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (KeyValue kv : kvs) {
            if (sb.length() > 0) sb.append('&');
            // Keys and values are both form-encoded as UTF-8. For example, q = "a b" gives q=a+b,
            // and & inside a value becomes %26.
            sb.append(URLEncoder.encode(kv.key, "UTF-8")).append('=').append(URLEncoder.encode(kv.getValueStr(), "UTF-8"));
        }
        return sb.toString();
    }
}
