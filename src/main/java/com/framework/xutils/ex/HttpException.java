// A non-2xx HTTP answer.
package com.framework.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {
    public HttpException(int code, String message) {
        // Reads, for example, "HTTP 404 Not Found", or just "HTTP 500" when the message is null.
        super("HTTP " + code + (message == null ? "" : " " + message));
    }
}
