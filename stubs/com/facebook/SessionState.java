/*
 * Stand-in for the Facebook SDK 3.x SessionState: the states a Session goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
