package com.ralnevan.global.android.bank;

import java.util.List;

/**
 * The backend behind {@link Inventory}, registered by its implementation's static block.
 */
interface InventoryApi {
    void getItem(String id, Inventory.IGetItemForIdCallback callback);

    void getItemsForIds(List<String> ids, Inventory.IGetItemsForIdsCallback callback);
}
