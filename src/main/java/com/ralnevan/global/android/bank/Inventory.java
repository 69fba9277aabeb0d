/*
 * Static entry point for looking up sale items that forwards single-id and multi-id lookups to one
 * InventoryApi delegate, which InventoryImpl installs through setDelegate when the static block
 * loads it. Results come back only through the callbacks, as ItemData values with a status and an
 * error.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

@PublicAPI
public final class Inventory {

    @PublicAPI
    public interface IGetItemForIdCallback {

        public void onComplete(SimpleAPIStatus status, Error error, ItemData item);
    }

    @PublicAPI
    public interface IGetItemsForIdsCallback {

        public void onComplete(SimpleAPIStatus status, Error error, 
                List<ItemData> items);
    }

    /**
     * Null until setDelegate runs, so both lookups need a registered delegate; setDelegate is
     * package-private and each call replaces the last.
     */
    private static InventoryApi delegate;

    // Loading the implementation class lets it register itself as the delegate.
    static {
        try {
            Class.forName("com.ralnevan.global.android.bank.InventoryImpl");
        }
        catch (ClassNotFoundException e) {
            Logger.error("Inventory", "Not implemented", e);
        }
    }

    static void setDelegate(InventoryApi delegate) {
        Inventory.delegate = delegate;
    }

    public static void getItemForId(String id, IGetItemForIdCallback callback) {
        delegate.getItem(id, callback);
    }

    public static void getItemsForIds(List<String> ids, IGetItemsForIdsCallback callback) {
        delegate.getItemsForIds(ids, callback);
    }
}
