/*
 * Stand-in for Google Play services' Scope: an OAuth scope that a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
