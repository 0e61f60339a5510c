/*
 * Pairs a numeric status code with a payload of any type.
 */
package com.belmevan.beans;

public class RxData<T> {
    public long code;
    public T data;

    public RxData() {
    }

    public RxData(long code, T data) {
        this.code = code;
        this.data = data;
    }
}
