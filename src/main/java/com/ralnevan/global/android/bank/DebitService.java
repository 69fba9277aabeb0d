/*
 * Declares the package-private backend behind Debit's transaction calls. No operation returns a
 * value: each one takes a Transaction, an id or an item and reports its outcome through its own
 * Debit callback type.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

/**
 * The backend behind {@link Debit}, registered by its implementation's static block.
 */
interface DebitService {
    void authorizeTransaction(Transaction transaction, Debit.IAuthorizeTransactionCallback callback);

    void cancelTransaction(Transaction transaction, Debit.ICancelTransactionCallback callback);

    void closeTransaction(Transaction transaction, Debit.ICloseTransactionCallback callback);

    void continueTransaction(Activity activity, Transaction transaction, Debit.IContinueTransactionCallback callback);

    /**
     * Creating a purchase needs the current activity, the item, a quantity and a currency code,
     * and continueTransaction also needs an activity, unlike the other operations.
     */
    void createTransactionForItem(Activity activity, ItemData item, int quantity, String currencyCode,
            Debit.ICreateTransactionForItemCallback callback);

    void getTransaction(String transactionId, Debit.IGetTransactionCallback callback);

    void openTransaction(Transaction transaction, Debit.IOpenTransactionCallback callback);
}
