/*
 * Static entry point for bank transactions that forwards each operation to a single DebitService
 * delegate, which DebitImpl installs through setDelegate when the static block loads it.
 * Operations come in two forms. One takes a Transaction and goes straight to the delegate. The
 * other takes a transaction id, fetches the Transaction with getTransaction, and then calls the
 * Transaction form on success or reports the failure with a null transaction. createTransaction
 * unpacks a BillingItem into item and quantity for createTransactionForItem, and results arrive
 * only through the callback passed in.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

/**
 * Performs Bank transactions
 */
@PublicAPI
public final class Debit {

    @PublicAPI
    public interface IAuthorizeTransactionCallback {

        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface ICloseTransactionCallback {

        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface IOpenTransactionCallback {

        void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface ICancelTransactionCallback {

        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface IContinueTransactionCallback {

        public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface ICreateTransactionCallback {

        public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface ICreateTransactionForItemCallback {

        public void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface IGetTransactionCallback {

        public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    /**
     * Shared by every call in the process and null until setDelegate runs, so each public method
     * needs a registered delegate before it is used.
     */
    private static DebitService delegate;

    // Loading the implementation class lets it register itself as the delegate.
    static {
        try {
            Class.forName("com.ralnevan.global.android.bank.DebitImpl");
        }
        catch (ClassNotFoundException e) {
            Logger.error("Debit", "Not implemented", e);
        }
    }

    /**
     * Package-private, so only classes in this package can install a delegate; each call replaces
     * the previous one.
     */
    static void setDelegate(DebitService delegate) {
        Debit.delegate = delegate;
    }

    public static void authorizeTransaction(Transaction transaction,
            IAuthorizeTransactionCallback callback) {
        delegate.authorizeTransaction(transaction, callback);
    }

    public static void cancelTransaction(final Transaction transaction,
            final ICancelTransactionCallback callback) {
        delegate.cancelTransaction(transaction, callback);
    }

    public static void cancelTransaction(final String transactionId,
            final ICancelTransactionCallback callback) {
        // The cancel runs inside the getTransaction callback, so it happens only after the lookup
        // completes. A lookup that is not success passes its own status and error straight
        // through.
        getTransaction(transactionId, new IGetTransactionCallback() {
            @Override
            public final void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
                if (status == SimpleAPIStatus.success) {
                    cancelTransaction(transaction, callback);
                }
                else {
                    callback.onComplete(status, error, null);
                }
            }
        });
    }

    public static void closeTransaction(Transaction transaction, ICloseTransactionCallback callback) {
        delegate.closeTransaction(transaction, callback);
    }

    public static void closeTransaction(String transactionId, final ICloseTransactionCallback callback) {
        getTransaction(transactionId, new IGetTransactionCallback() {
            @Override
            public final void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
                if (status == SimpleAPIStatus.success) {
                    closeTransaction(transaction, callback);
                }
                else {
                    callback.onComplete(status, error, null);
                }
            }
        });
    }

    public static void continueTransaction(Activity activity, Transaction transaction,
            IContinueTransactionCallback callback) {
        delegate.continueTransaction(activity, transaction, callback);
    }

    public static void continueTransaction(final Activity activity, String transactionId,
            final IContinueTransactionCallback callback) {
        getTransaction(transactionId, new IGetTransactionCallback() {
            @Override
            public final void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
                if (status == SimpleAPIStatus.success) {
                    continueTransaction(activity, transaction, callback);
                }
                else {
                    // The continue callback uses CancelableAPIStatus, so any non-success lookup
                    // status is mapped to CancelableAPIStatus.error and the original status is not
                    // passed on.
                    callback.onComplete(CancelableAPIStatus.error, error, null);
                }
            }
        });
    }

    public static void createTransaction(Activity activity, BillingItem billingItem,
            String currencyCode, final ICreateTransactionCallback callback) {
        // The wrapper callback only adapts the callback type; status, error and transaction pass
        // through unchanged.
        createTransactionForItem(activity, billingItem.getItem(), billingItem.getQuantity(),
                currencyCode, new ICreateTransactionForItemCallback() {
                    @Override
                    public final void onComplete(CancelableAPIStatus status, Error error,
                            Transaction transaction) {
                        callback.onComplete(status, error, transaction);
                    }
                });
    }

    /**
     * Both create paths end here, and the quantity and currency code go to the delegate without
     * checks in this class.
     */
    public static void createTransactionForItem(Activity activity, ItemData item, int quantity,
            String currencyCode, ICreateTransactionForItemCallback callback) {
        delegate.createTransactionForItem(activity, item, quantity, currencyCode, callback);
    }

    /**
     * Each id-based overload calls this as its first step, so a failure here is what those callers
     * receive.
     */
    public static void getTransaction(String transactionId, IGetTransactionCallback callback) {
        delegate.getTransaction(transactionId, callback);
    }

    public static void openTransaction(Transaction transaction, IOpenTransactionCallback callback) {
        delegate.openTransaction(transaction, callback);
    }

    public static void openTransaction(String transactionDataId,
            final IOpenTransactionCallback callback) {
        getTransaction(transactionDataId, new IGetTransactionCallback() {
            @Override
            public final void onComplete(SimpleAPIStatus status, Error error, Transaction transaction) {
                if (status == SimpleAPIStatus.success) {
                    openTransaction(transaction, callback);
                }
                else {
                    callback.onComplete(status, error, null);
                }
            }
        });
    }
}
