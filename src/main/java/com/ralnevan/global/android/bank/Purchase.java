package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;

/**
 * <strong>Private class</strong><br> Transaction operations that are not
 * supported here: every method reports
 * <code>ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED</code> to its callback.
 */
@PrivateAPI
public final class Purchase {

	/**
	 * <strong>Private class</strong><br> This interface is used for the create
	 * transactions callback.
	 */
	@PrivateAPI
	public interface ICreateTransactionCallback {
		/**
		 * Each callback here is invoked synchronously, before the calling method returns, with
		 * status error and a null transaction.
		 */
		void onComplete(
				com.ralnevan.global.android.lang.SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * <strong>Private class</strong><br> This interface is used for the close
	 * transactions callback.
	 */
	@PrivateAPI
	public interface ICloseTransactionCallback {
		void onComplete(
				com.ralnevan.global.android.lang.SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * <strong>Private class</strong><br> This interface is used for the open
	 * transactions callback.
	 */
	@PrivateAPI
	public interface IOpenTransactionCallback {
		void onComplete(
				com.ralnevan.global.android.lang.SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * <strong>Private class</strong><br> This interface is used for the continue
	 * transactions callback.
	 */
	@PrivateAPI
	public interface IContinueTransactionCallback {
		/**
		 * Unlike the other callbacks, this one takes a CancelableAPIStatus, so its error value
		 * comes from that type.
		 */
		void onComplete(
				com.ralnevan.global.android.lang.CancelableAPIStatus status,
				com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * <strong>Private class</strong><br> This interface is used for the cancel
	 * transactions callback.
	 */
	@PrivateAPI
	public interface ICancelTransactionCallback {
		void onComplete(
				com.ralnevan.global.android.lang.SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * <strong>Private class</strong><br> This interface is used for the get
	 * transactions callback.
	 */
	@PrivateAPI
	public interface IGetTransactionCallback {
		void onComplete(
				com.ralnevan.global.android.lang.SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error, Transaction transaction);
	}

	/**
	 * <strong>Private class</strong><br> This callback is used to indicate the
	 * completion of the transactionUnfinishedItem retrieval method
	 */
	@PrivateAPI
	public interface IGetUnfinishedItemTransactionsCallback {
		/**
		 * The list argument is null whenever getUnfinishedItemTransactions reports its error.
		 */
		void onComplete(
				com.ralnevan.global.android.lang.SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error,
				java.util.List<Transaction> transactions);
	}

	/**
	 * <strong>Private class</strong><br> This callback is used to indicate the
	 * completion of the pendingTransactions retrieval method
	 */
	@PrivateAPI
	public interface IGetPendingTransactionsCallback {
		/**
		 * No method of this class calls this callback.
		 */
		void onComplete(
				com.ralnevan.global.android.lang.SimpleAPIStatus status,
				com.ralnevan.global.android.lang.Error error,
				java.util.List<String> pending);
	}

	/**
	 * Creating a transaction is not supported; the callback always receives
	 * an error.
	 * 
	 * @param callback
	 *            the callback, <code>ICreateTransactionCallback</code>
	 */
	public static void createTransaction(Activity parentActivity, ItemData iid,
			int quantity, String purchaseComment, ICreateTransactionCallback callback) {
		// All arguments other than callback are ignored. A null callback throws
		// NullPointerException at this line, and no other check runs first.
		callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
				new Error(ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
	}
	/**
	 * Continuing a transaction is not supported; the callback always receives
	 * an error.
	 * 
	 * @param callback
	 *            the callback, <code>IContinueTransactionCallback</code>
	 */
	public static void continueTransaction(Activity parentActivity,
			Transaction transaction, IContinueTransactionCallback callback) {
		// The transaction argument is not read, so passing null still yields the not-supported
		// error rather than an invalid-argument one.
		callback.onComplete(
				com.ralnevan.global.android.lang.CancelableAPIStatus.error,
				new Error(ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
	}

	/**
	 * Getting unfinished item transactions is not supported; the callback
	 * always receives an error.
	 * 
	 * @param callback
	 *            the callback, <code>IGetUnfinishedItemTransactionsCallback</code>
	 */
	public static void getUnfinishedItemTransactions(
			IGetUnfinishedItemTransactionsCallback callback) {
		// The list passed is null, not empty, so callers must check error before iterating.
		callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
				new Error(ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
	}

	/**
	 * Canceling a transaction is not supported; the callback always receives
	 * an error.
	 * 
	 * @param callback
	 *            the callback, <code>ICancelTransactionCallback</code>
	 */
	public static void cancelTransaction(Transaction transaction,
			ICancelTransactionCallback callback) {
		// The Transaction passed in is never echoed back; the callback's transaction is null.
		callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
				new Error(ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
	}

	/**
	 * Opening a transaction is not supported; the callback always receives
	 * an error.
	 * 
	 * @param callback
	 *            the callback, <code>IOpenTransactionCallback</code>
	 */
	public static void openTransaction(Transaction transaction,
			IOpenTransactionCallback callback) {
		callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
				new Error(ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
	}

	/**
	 * Closing a transaction is not supported; the callback always receives
	 * an error.
	 * 
	 * @param callback
	 *            the callback, <code>ICloseTransactionCallback</code>
	 */
	public static void closeTransaction(Transaction transaction,
			String purchaseComment, ICloseTransactionCallback callback) {
		// purchaseComment is discarded along with the transaction.
		callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
				new Error(ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
	}

	/**
	 * Retrieving a transaction is not supported; the callback always receives
	 * an error.
	 * 
	 * @param callback
	 *            the callback, <code>IGetTransactionCallback</code>
	 */
	public static void getTransaction(String transactionId,
			IGetTransactionCallback callback) {
		// transactionId is not validated, so null or empty gets the same not-supported error.
		callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error,
				new Error(ErrorMap.COMMON_APIMETHOD_NOT_SUPPORTED), null);
	}

}
