package com.ralnevan.global.android.social.common;

import java.util.List;

/**
 * The backend behind {@link Appdata}, registered by its implementation's static block.
 */
interface AppdataBackend {
    void getEntries(List<String> keys, Appdata.IGetEntriesCallback callback);

    void updateEntries(List<String> keys, List<String> values, Appdata.IUpdateEntriesCallback callback);

    void deleteEntries(List<String> keys, Appdata.IDeleteEntriesCallback callback);
}
