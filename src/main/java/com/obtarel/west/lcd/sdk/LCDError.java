package com.obtarel.west.lcd.sdk;

/**
 * Container for an error from LCD SDK
 */
public class LCDError {
    /**
     * Fields are protected and have no setters, so their values come only from subclasses such as
     * ErrorInfo, which the SDK creates.
     */
    protected int errorCode;
    protected String errorMessage;
    protected ErrorType errorType;

    // Convenience parameter to indicate what type we have
    public enum ErrorType {
        NETWORK_ERROR,
        LCD_ERROR,
        USER_CANCEL
    }

    /**
     * Returns the error code associated with this error.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the error message associated with this error.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the type of error.
     */
    public ErrorType getErrorType() {
        return errorType;
    }
}
