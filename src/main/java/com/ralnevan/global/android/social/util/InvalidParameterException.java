package com.ralnevan.global.android.social.util;

/**
 * Thrown when an SDK call is given an invalid argument. The code, when given, is the resource id
 * of the message that tells what is wrong.
 */
public class InvalidParameterException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public InvalidParameterException() {
        this(0);
    }

    public InvalidParameterException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
