package com.ralnevan.global.android.lang;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * Status handed to an SDK callback.
 */
@PublicAPI
public enum DismissableAPIStatus {
    success, error, dismiss
}
