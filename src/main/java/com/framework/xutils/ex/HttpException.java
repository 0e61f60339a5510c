// A non-2xx HTTP answer.
package com.framework.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {
    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + (message == null ? "" : " " + message));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
