package com.beltetec.cloud.data;

/**
 * Common server reply: a code (0 means success), a message and the data of type T.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSucess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
