// A name/value pair (request parameters, headers, column updates).
package com.framework.xutils.common.util;

public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null value stays null instead of becoming the text null, unlike toString, which prints
     * key=null.
     */
    public String getValueStr() {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
