/*
 * Carries out debit transactions in two ways. Creating or continuing a transaction opens a web
 * DEBIT flow, and a local Transaction is built from that flow's result. Authorizing, cancelling,
 * opening and closing a transaction each send a signed PUT that carries the target state as a
 * query parameter. Fetching a transaction sends a signed GET, and the JSON reply is parsed into a
 * Transaction. Each public method reports its outcome through its callback as a status, an Error
 * and an optional transaction. The PUT handlers share one lazily started analytics manager.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DebitImpl service provides support for debit functionality
 */
public final class DebitImpl implements DebitService {
	
    /**
     * Null until the first call to getAnalyticsManager; after that, every request handler reuses
     * it.
     */
    private static IBankAnalyticsManager analyticsManager;
    
    static {
        // Loading this class registers a new instance as Debit's delegate, so Debit calls are
        // routed here once the class is initialized.
        Debit.setDelegate(new DebitImpl());
    }

    /**
     * On the first call this builds a manager with testing set to false and starts it before
     * returning it. Later calls skip both steps and return the same started manager.
     */
    public static IBankAnalyticsManager getAnalyticsManager() {
        if (analyticsManager == null) {
            BankAnalyticsFactory analyticsFactory = BankAnalyticsFactoryImpl.getInstance();
            analyticsManager = analyticsFactory.createAnalyticsManager(false);
            analyticsManager.start();
        }

        return analyticsManager;
    }

	/**
	 * Internal result channel of sendTransactionRequest. The four state-change methods map it onto
	 * SimpleAPIStatus success or error.
	 */
	public interface TransactionCallback {
		void onSuccess(Transaction result);
		void onError(Error error);
	}

	/**
	 * Result channel of debitViaWeb. Its three methods match the dismiss, success and error
	 * statuses of the web flow.
	 */
	public interface DebitCallback {
		void onDismiss();
		void onSuccess(Transaction transaction);
		void onError(Error error);
	}

	@Override
	public void createTransactionForItem(
			final Activity parentActivity, 
			final ItemData iid,
			final int quantity,
			final String comment,
			final Debit.ICreateTransactionForItemCallback callback) {
		
		// A null item is rejected before any web UI starts, because debitViaWeb reads its id, name
		// and price.
		if( iid == null )
		{
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
			return;
		}
		
		// A null transaction id makes debitViaWeb leave transactionId out of the request data, so
		// the web flow starts a new debit.
		debitViaWeb(parentActivity, iid, quantity, comment, null, new DebitCallback() {

			@Override
			public void onDismiss() {
				// A dismissed web flow becomes a cancel status, with neither an error nor a
				// transaction.
				callback.onComplete(CancelableAPIStatus.cancel, null, null);
			}

			@Override
			public void onSuccess(Transaction transaction) {
				callback.onComplete(CancelableAPIStatus.success, null, transaction);
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(CancelableAPIStatus.error, error, null);
			}

		});
	}

	@Override
	public void continueTransaction(Activity parentActivity, 
			Transaction transaction, final Debit.IContinueTransactionCallback callback) {
		
		// Each check below ends the call early with an invalid-argument error. The cases are a
		// null transaction, a null or empty id, a null or empty item list, a null first item, and
		// a first item without item data.
		if( transaction == null ) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
			return;
		}

		final String transactionId = transaction.getId();
		if( transactionId == null || "".equals(transactionId)) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
			return;
		}
		
		final String comment = transaction.getComment();
		
		List<BillingItem> billingItems = transaction.getItems();
		if( billingItems == null || billingItems.size() == 0 ) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
			return;
		}
		
		// Only the first billing item goes to the web flow; any later items in the list are
		// ignored.
		BillingItem billingItem = billingItems.get(0);
		if( billingItem == null ) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
			return;
		}
		
		ItemData iid = billingItem.getItem();
		if( iid == null ) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
			return;
		}

		final int quantity = billingItem.getQuantity();
		
		// The existing id is passed so the web flow continues this transaction. Its comment and
		// the first item's quantity are carried over.
		debitViaWeb(parentActivity, iid, quantity, comment, transactionId, new DebitCallback() {

			@Override
			public void onDismiss() {
				callback.onComplete(CancelableAPIStatus.cancel, null, null);
			}

			@Override
			public void onSuccess(Transaction transaction) {
				callback.onComplete(CancelableAPIStatus.success, null, transaction);
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(CancelableAPIStatus.error, error, null);
			}
		});
	}

	@Override
	public void authorizeTransaction(final Transaction transaction, final Debit.IAuthorizeTransactionCallback callback) {
		// The state string goes into the PUT query, giving for example "?state=authorized".
		sendTransactionRequest(transaction, "authorized", new TransactionCallback() {
			@Override
			public void onSuccess(Transaction result) {
				callback.onComplete(SimpleAPIStatus.success, null, result);
			}
			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});
	}

	@Override
	public void cancelTransaction(final Transaction transaction, final Debit.ICancelTransactionCallback callback) {
		sendTransactionRequest(transaction, "cancel", new TransactionCallback() {
			@Override
			public void onSuccess(Transaction result) 
			{				
				// Cancel and open post a "BalanceUpdate" notification before the caller's callback
				// runs. Authorize and close do not post it.
				NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("BalanceUpdate"));
				
				callback.onComplete(SimpleAPIStatus.success, null, result);
			}
			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});
	}

	@Override
	public void closeTransaction(final Transaction transaction, final Debit.ICloseTransactionCallback callback) {
		sendTransactionRequest(transaction, "close", new TransactionCallback() {
			@Override
			public void onSuccess(Transaction result) {
				callback.onComplete(SimpleAPIStatus.success, null, result);
			}
			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});
	}

	@Override
	public void openTransaction(final Transaction transaction, final Debit.IOpenTransactionCallback callback) {
		sendTransactionRequest(transaction, "open", new TransactionCallback() {
			@Override
			public void onSuccess(Transaction result) 
			{
				NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("BalanceUpdate"));
				
				callback.onComplete(SimpleAPIStatus.success, null, result);
			}
			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});
	}

	@Override
	public void getTransaction(String id, final Debit.IGetTransactionCallback callback) {

		// A null or empty id is rejected before the request path is built from it.
		if( id == null || "".equals(id)) {
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
			return;
		}

		Logger.debug("DebitImpl", "getTransaction - start");
		
		// Asks for exactly the fields that setFromJson reads. For example, id "abc" gives
		// "bank/debit/@app/abc?fields=id,items,comment,state,published,updated".
		final String resourcePath = "bank/debit/@app/" + id + "?fields=id,items,comment,state,published,updated";

		final OAuthHttpClient httpClient;
		try {
			// If the credentials configuration fails, the caller gets
			// BANK_ERROR_INVALID_CREDENTIALS and no request is sent.
			httpClient = RalnevanImpl.getInstance().newClientFactory().createClient(2);
		} 
		catch (InvalidCredentialsConfigurationException re) 
		{
			Logger.error("DebitImpl", "getTransaction exception:" + re, re);
			
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, re), null);
			return;
		}
		// The signer is built from the app config's consumer secret and the app key, the same way
		// as in sendTransactionRequest.
		httpClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(), Ralnevan.getInstance().getAppKey()));

		HttpRequest request = new HttpRequest();
		request.setMethod("GET");
		request.setPath(resourcePath);

		httpClient.sendRequest(request, new BankHttpResponseHandler(httpClient, request) {

			@Override
			public void onSuccess(JSONObject response) 
			{
				Logger.debug("RalnevanJsonHttpResponseHandler", "getTransaction - success");

				Transaction transaction = new Transaction();
				try {
					// setFromJson throws when state, published or updated is missing, and that
					// case is reported as INVALID_DATA.
					transaction.setFromJson(response);
				} catch (JSONException je) {
					Logger.error("RalnevanJsonHttpResponseHandler", je.getMessage(), je);
					callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA, je), null);
					return;
				}

				callback.onComplete(SimpleAPIStatus.success, null, transaction);
			}

			@Override
			public void onFailure(Error error, JSONObject response) 
			{
				Logger.error("RalnevanJsonHttpResponseHandler", "getTransaction - error", error);
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});

	}

	/**
	 * Shared by the four state-change methods. It checks the transaction, builds a PUT path from
	 * the id and the state, signs and sends the request, then parses the reply and reports it to
	 * analytics and to the callback.
	 */
	private static void sendTransactionRequest(final Transaction transaction, final String state, final TransactionCallback callback) {
		
		if( transaction == null )
		{
			callback.onError(new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT));
			return;
		}
		
		Logger.debug("DebitImpl", state + "Transaction - start");
		
		// The request has no body; the state travels only in the query. For example, id "t1" with
		// state "close" gives "bank/debit/@app/t1?state=close".
		final String resourcePath = "bank/debit/@app/" + transaction.getId() + "?state=" + state;

		final OAuthHttpClient httpClient;
		try {
			httpClient = RalnevanImpl.getInstance().newClientFactory().createClient(2);
		} 
		catch (InvalidCredentialsConfigurationException re) 
		{
			Logger.error("DebitImpl", state + "Transaction exception:" + re, re);
			
			callback.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, re));
			return;
		}
		httpClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(), Ralnevan.getInstance().getAppKey()));

		HttpRequest request = new HttpRequest();
		request.setMethod("PUT");
		request.setPath(resourcePath);

		httpClient.sendRequest(request, new BankHttpResponseHandler(httpClient, request) {

			@Override
			public void onSuccess(JSONObject response) 
			{
				Logger.verbose("RalnevanJsonHttpResponseHandler", state + "Transaction onSuccess " + (response == null ? "<no response>" : response.toString()));

				Transaction transac = new Transaction();
				try {
					transac.setFromJson(response);

                    // Analytics hears of the success, with the parsed id and comment, before the
                    // caller's callback runs. It is not reached when parsing throws.
                    getAnalyticsManager().reportCloseTransactionOk(
                            transac.getId(), 
                            transac.getComment());

                    callback.onSuccess(transac);
				} catch (JSONException je) {
					Logger.error("RalnevanJsonHttpResponseHandler", "Parse error", je);
					// A reply that cannot be parsed becomes INVALID_DATA, and the analytics
					// success report is skipped.
					callback.onError(new Error(ErrorMap.INVALID_DATA, je));
				}
			}

			@Override
			public void onFailure(Error error, JSONObject response) 
			{
				Logger.error("RalnevanJsonHttpResponseHandler", state + "Transaction error " + (response == null ? "<no response>" : response.toString()), error);

                // No parsed transaction exists on failure, so the request's own transaction
                // supplies the id and comment, and the error message is sent as the reason.
                getAnalyticsManager().reportCloseTransactionFail(
                        transaction.getId(), 
                        transaction.getComment(), 
                        error.getMessage());
                
                callback.onError(error);
			}
		});
	}

	/**
	 * Builds a string map describing one item, starts the web DEBIT action with it, and turns the
	 * action's status into a DebitCallback call. On success it builds a Transaction locally
	 * instead of fetching one.
	 */
	private void debitViaWeb(
			Activity parentActivity, 
			final ItemData iid,
			final int quantity,
			final String comment,
			final String transactionId,
			final DebitCallback callback
			)
	{
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put("id", iid.getId());
		data.put("name", iid.getName());
		// The map holds only strings, so numbers are converted; for example, quantity 3 becomes
		// "3".
		data.put("price", String.valueOf(iid.getPrice()));
		data.put("quantity", String.valueOf(quantity));
		if(transactionId != null && !"".equals(transactionId))
		{
			data.put("transactionId", transactionId);
		}
		
		
		RalnevanWebManager.start(parentActivity, RalnevanWebManager.Action.DEBIT, data, new RalnevanWebManager.Callback() {
			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> result) 
			{				
				// Only dismiss, error and success are handled. Any other status makes no callback
				// call.
				if( status == DismissableAPIStatus.dismiss )
				{
					callback.onDismiss();
				}
				else if ( status == DismissableAPIStatus.error )
				{					
					callback.onError(error);
				}
				else if ( status == DismissableAPIStatus.success )
				{
					// Only transactionId, published and updated come from the web result. The
					// item, quantity and comment come from this method's arguments.
					String transactionId = result.get("transactionId");
					String published = result.get("published");
					String updated = result.get("updated");
					
					Transaction transaction = new Transaction();
					transaction.setId(transactionId);
					transaction.setComment(comment);
					ArrayList<BillingItem> billingItems = new  ArrayList<BillingItem>();

					BillingItem billingItem = new BillingItem();
					billingItem.setItem(iid);
					billingItem.setQuantity(quantity);
					billingItems.add(billingItem);
					
					transaction.setItems(billingItems);
					transaction.setPublished(published);
					transaction.setUpdated(updated);
					// The state is set to STATE_AUTHORIZED locally, with no server request made to
					// check it.
					transaction.setState(Transaction.TransactionState.STATE_AUTHORIZED);
					
					callback.onSuccess(transaction);
				}
			}
		});
	}
}
