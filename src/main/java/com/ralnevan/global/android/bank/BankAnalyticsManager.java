/*
 * Builds named analytics events for the bank and billing flow and sends each one, wrapped in a
 * RevenueEvent, to an analytics activity. Each public report method puts its own fields into a
 * small JSON object, through one of the private helpers or inline, and passes it to reportEvent.
 * reportEvent first adds shared fields: store variables when the manager is in credit mode, the
 * current visit id, the replay flag and the persistent payload. start and stop bracket a visit:
 * start creates a visit id when none exists, and stop clears it along with the persistent payload.
 * Custom writeObject and readObject methods save the flags, visit id and payload text, and rebuild
 * the analytics activity on load.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.RevenueEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAnalyticsManager implements IBankAnalyticsManager {
	private static final long serialVersionUID = 1L;

	private static final String TAG = "BankAnalyticsManager";

	/**
	 * Returns null while no visit is open: before start or startVisit runs, or after stop, unless
	 * a visit id was given to the constructor or restored by deserialization.
	 */
	@Override
	public String getStorVisitId() {
		return storvisitid;
	}

	/**
	 * Set only by init or readObject; while true, reportEvent adds "replay": true to each event.
	 */
	@Override
	public boolean isReplay() {
		return replay;
	}

	/**
	 * Transaction events share two payload shapes: Fail events carry transactionId, err and sku
	 * through reportWithTransactionErrorAndSku, and Ok or Cancel events carry transactionId and
	 * sku through reportWithTransactionAndSku.
	 */
	@Override
	public void reportAuthorizeTransactionFail(final String transactionId, final String sku,
			final String err) {
		reportWithTransactionErrorAndSku("AUTHORIZETRANSACTIONFAIL", transactionId, sku, err);
	}

	@Override
	public void reportAuthorizeTransactionOk(final String transactionId, final String sku) {
		reportWithTransactionAndSku("AUTHORIZETRANSACTIONOK", transactionId, sku);
	}

	@Override
	public void reportBankBalanceButtonClick() {
		// With a null payload, only the shared fields added in reportEvent reach the event.
		reportEvent("BANKBALANCEBUTTONCLICK", null);
	}

	@Override
	public void reportBankRalnevanHomeBankClick() {
		reportEvent("BANKMOBAGEHOMEBANKCLICK", null);
	}

	@Override
	public void reportBankNeedMobaDlgShow() {
		reportEvent("BANKNEEDMOBADLGSHOW", null);
	}

	@Override
	public void reportBankNeedMobaSentToBank() {
		reportEvent("BANKNEEDMOBASENTTOBANK", null);
	}

	@Override
	public void reportCancelTransactionFail(final String transactionId, final String sku, final String err) {
		reportWithTransactionErrorAndSku("CANCELTRANSACTIONFAIL", transactionId, sku, err);
	}

	@Override
	public void reportCancelTransactionOk(final String transactionId, final String sku) {
		reportWithTransactionAndSku("CANCELTRANSACTIONOK", transactionId, sku);
	}

	@Override
	public void reportCloseTransactionFail(final String transactionId, final String sku,
			final String err) {
		reportWithTransactionErrorAndSku("CLOSETRANSACTIONFAIL", transactionId, sku, err);
	}

	@Override
	public void reportCloseTransactionOk(final String transactionId, final String sku) {
		reportWithTransactionAndSku("CLOSETRANSACTIONOK", transactionId, sku);
	}

	@Override
	public void reportContinueTransactionCancel(final String transactionId, final String sku) {
		reportWithTransactionAndSku("CONTINUETRANSACTIONCANCEL", transactionId, sku);
	}

	@Override
	public void reportContinueTransactionFail(final String transactionId, final String sku,
			final String err) {
		reportWithTransactionErrorAndSku("CONTINUETRANSACTIONFAIL", transactionId, sku, err);
	}

	@Override
	public void reportContinueTransactionLocked(final String transactionId) {
		// Unlike the other transaction events, the locked event carries only the transaction id
		// and no sku.
		try {
			JSONObject payload = new JSONObject().put("transactionId", transactionId);
			reportEvent("CONTINUETRANSACTIONLOCKED", payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportContinueTransactionOk(final String transactionId, final String sku) {
		reportWithTransactionAndSku("CONTINUETRANSACTIONOK", transactionId, sku);
	}

	@Override
	public void reportCreateTransactionCancel(final String transactionId, final String sku) {
		reportWithTransactionAndSku("CREATETRANSACTIONCANCEL", transactionId, sku);
	}

	@Override
	public void reportCreateTransactionFail(final String transactionId, final String sku,
			final String err) {
		reportWithTransactionErrorAndSku("CREATETRANSACTIONFAIL", transactionId, sku, err);
	}

	@Override
	public void reportCreateTransactionLocked(final String transactionId,
			final BillingItem item,
			final String comment) {
		// A null or empty transaction id leaves the key out of the payload instead of sending an
		// empty value; for example, "" gives a payload with just sku and comment.
		if ((transactionId != null) && (transactionId.length() > 0)) {
			try {
				JSONObject payload = new JSONObject()
					.put("transactionId", transactionId)
					.put("sku", itemIdOf(item))
					.put("comment", comment);
				reportEvent("CREATETRANSACTIONLOCKED", payload);
			} catch (final JSONException e) {
				Logger.error(TAG, "Error creating JSONObject", e);
			}
		} else {
			try {
				JSONObject payload = new JSONObject()
					.put("sku", itemIdOf(item))
					.put("comment", comment);
				reportEvent("CREATETRANSACTIONLOCKED", payload);
			} catch (final JSONException e) {
				Logger.error(TAG, "Error creating JSONObject", e);
			}
		}
	}

	@Override
	public void reportCreateTransactionOk(final String transactionId, final String sku) {
		reportWithTransactionAndSku("CREATETRANSACTIONOK", transactionId, sku);
	}

	@Override
	public void reportIabConsumeFail(final String purchase) {
		try	{
			// The purchase string is parsed in layers: the outer JSON, then the developerPayload
			// string inside it as JSON, then its nested "i" object, whose "d" and "s" values
			// become amt and sku. A missing key or malformed text at any layer throws
			// JSONException, which is logged, and then no event is sent.
			final JSONObject oriJson = new JSONObject(purchase);
			final JSONObject devPayload = new JSONObject(oriJson.getString("developerPayload"));
			final JSONObject internalPayload = devPayload.getJSONObject("i");

			reportEvent("IABCONSUMEFAIL", new JSONObject()
				.put("amt", internalPayload.getString("d"))
				.put("sku", internalPayload.getString("s")));
		} catch (final JSONException e)	{
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportIabConsumeStart(final String purchase) {
		try	{
			// Same parsing as reportIabConsumeFail; only the event name differs.
			final JSONObject oriJson = new JSONObject(purchase);
			final JSONObject devPayload = new JSONObject(oriJson.getString("developerPayload"));
			final JSONObject internalPayload = devPayload.getJSONObject("i");

			reportEvent("IABCONSUMESTART", new JSONObject()
				.put("amt", internalPayload.getString("d"))
				.put("sku", internalPayload.getString("s")));
		} catch (final JSONException e)	{
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportIabConsumeSuccess(final String purchase) {
		try	{
			// Same parsing as reportIabConsumeFail; only the event name differs.
			final JSONObject oriJson = new JSONObject(purchase);
			final JSONObject devPayload = new JSONObject(oriJson.getString("developerPayload"));
			final JSONObject internalPayload = devPayload.getJSONObject("i");

			reportEvent("IABCONSUMESUCCESS", new JSONObject()
				.put("amt", internalPayload.getString("d"))
				.put("sku", internalPayload.getString("s")));
		} catch (final JSONException e)	{
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportIapCheckBlg() {
		reportEvent("IAPCHECKBLG", null);
	}

	@Override
	public void reportIapCheckBlgRspHndlrFail(final String err) {
		reportWithError("IAPCHECKBLGRSPHNDLRFAIL", err);
	}

	@Override
	public void reportIapCheckBlgRspHndlrOk() {
		reportEvent("IAPCHECKBLGRSPHNDLROK", null);
	}

	@Override
	public void reportIapClose() {
		reportEvent("IAPCLOSE", null);
	}

	@Override
	public void reportIapConfReq(final long confirmationId) {
		// The confirmation id is sent under the key "requestId", the same key that purchase-info
		// and restore events use.
		reportWithRequestId("IAPCONFREQ", confirmationId);
	}

	@Override
	public void reportIapFail(final BankCreditItem item) {
		// toAnalyticsJson returns null only after a JSON error; mergeJson skips a null source, so
		// the event still goes out with just the shared fields.
		reportEvent("IAPFAIL", toAnalyticsJson(item));
	}

	@Override
	public void reportIapIntentCncl(final BankCreditItem item) {
		reportEvent("IAPINTENTCNCL", toAnalyticsJson(item));
	}

	@Override
	public void reportIapIntentOk(final BankCreditItem item) {
		reportEvent("IAPINTENTOK", toAnalyticsJson(item));
	}

	@Override
	public void reportIapIntentShow() {
		reportEvent("IAPINTENTSHOW", null);
	}

	@Override
	public void reportIapIntentShowFail(final String err) {
		reportWithError("IAPINTENTSHOWFAIL", err);
	}

	@Override
	public void reportIapInterest(final BankCreditItem item) {
		reportEvent("IAPINTEREST", toAnalyticsJson(item));
	}

	@Override
	public void reportIapNotify(final String notifyId) {
		// reportWithField puts the value under the given key name, here "notifyId".
		reportWithField("IAPNOTIFY", "notifyId", notifyId);
	}

	@Override
	public void reportIapNotifyBlgSvc(final String msg) {
		reportWithMessage("IAPNOTIFYBLGSVC", msg);
	}

	@Override
	public void reportIapPurchInfo(final long requestId) {
		reportWithRequestId("IAPPURCHINFO", requestId);
	}

	@Override
	public void reportIapPurchState(final String msg, final String state, final String payload) {
		try {
			JSONObject eventPayload = new JSONObject()
				.put("msg", msg)
				.put("state", state)
				.put("payload", payload);
			reportEvent("IAPPURCHSTATE", eventPayload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportIapPurchStateBlgSvc(final String msg) {
		reportWithMessage("IAPPURCHSTATEBLGSVC", msg);
	}

	@Override
	public void reportIapPurchStateRspHndlrFail(final String err) {
		reportWithError("IAPPURCHSTATERSPHNDLRFAIL", err);
	}

	@Override
	public void reportIapPurchStateRspHndlrOk(final String msg) {
		reportWithMessage("IAPPURCHSTATERSPHNDLROK", msg);
	}

	@Override
	public void reportIapReqPurch(final String productId) {
		reportWithField("IAPREQPURCH", "productId", productId);
	}

	@Override
	public void reportIapReqPurchAnd2PostFail(final String err) {
		reportWithError("IAPREQPURCHAND2POSTFAIL", err);
	}

	@Override
	public void reportIapReqPurchAnd2PostOk() {
		reportEvent("IAPREQPURCHAND2POSTOK", null);
	}

	@Override
	public void reportIapReqPurchAnd2PreFail(final String err) {
		reportWithError("IAPREQPURCHAND2PREFAIL", err);
	}

	@Override
	public void reportIapReqPurchAnd2PreOk() {
		reportEvent("IAPREQPURCHAND2PREOK", null);
	}

	@Override
	public void reportIapReqPurchGooglFail(final String err) {
		reportWithError("IAPREQPURCHGOOGLFAIL", err);
	}

	@Override
	public void reportIapReqPurchGooglOk(final long requestId) {
		reportWithRequestId("IAPREQPURCHGOOGLOK", requestId);
	}

	@Override
	public void reportIapReqPurchRspHndlrFail(final String err) {
		reportWithError("IAPREQPURCHRSPHNDLRFAIL", err);
	}

	@Override
	public void reportIapReqPurchRspHndlrOk() {
		reportEvent("IAPREQPURCHRSPHNDLROK", null);
	}

	/**
	 * The value is sent as an index number exactly as received, not as a response code name.
	 */
	@Override
	public void reportIapRespCode(final long requestId, final int responseCodeIndex) {
		try {
			JSONObject payload = new JSONObject()
				.put("requestId", requestId)
				.put("responseCodeIndex", responseCodeIndex);
			reportEvent("IAPRESPCODE", payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportIapRespCodeBlgSvc() {
		reportEvent("IAPRESPCODEBLGSVC", null);
	}

	@Override
	public void reportIapRespCodeRspHndlrFail(final String err) {
		reportWithError("IAPRESPCODERSPHNDLRFAIL", err);
	}

	@Override
	public void reportIapRespCodeRspHndlrOk() {
		reportEvent("IAPRESPCODERSPHNDLROK", null);
	}

	@Override
	public void reportIapRestoreTrans(final long requestId) {
		reportWithRequestId("IAPRESTORETRANS", requestId);
	}

	@Override
	public void reportIapShow() {
		reportEvent("IAPSHOW", null);
	}

	@Override
	public void reportIapShowFail(final String err) {
		reportWithError("IAPSHOWFAIL", err);
	}
	@Override
	public void reportIapSuccess(final BankCreditItem item) {
		reportEvent("IAPSUCCESS", toAnalyticsJson(item));
	}

	@Override
	public void reportMobaCreditFailed(final String errorMessage) {
		reportWithError("MOBACREDITFAILED", errorMessage);
	}

	@Override
	public void reportMobaForwardedTxn() {
		reportEvent("MOBAFORWARDEDTXN", null);
	}

	@Override
	public void reportMobaForwardedTxn2() {
		reportEvent("MOBAFORWARDEDTXN2", null);
	}

	@Override
	public void reportMobaForwardedTxnOk() {
		reportEvent("MOBAFORWARDEDTXNOK", null);
	}

	@Override
	public void reportMobaIabAckInvalid(final String orderId, final Date orderTime) {
		try {
			JSONObject payload = new JSONObject()
				.put("orderid", orderId)
				.put("orderts", dateFormat.format(orderTime));
			reportEvent("MOBAIABACKINVALID", payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportMobaIabAckValid(final String orderId, final Date orderTime) {
		try {
			JSONObject payload = new JSONObject()
				.put("orderid", orderId)
				.put("orderts", dateFormat.format(orderTime));
			reportEvent("MOBAIABACKVALID", payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportMobaIap2Failed(final String errorMessage) {
		reportWithError("MOBAIAP2FAILED", errorMessage);
	}

	@Override
	public void reportMobaIap2Ok() {
		reportEvent("MOBAIAP2OK", null);
	}

	@Override
	public void reportMobaIapIntentCncl(final String paymentMethod, final String sku,
			final String vcur, final String itemAmount) {
		try {
			// The caller supplies the payment method, currency and amount strings directly, unlike
			// the IAP item events, which take them from a BankCreditItem.
			JSONObject payload = new JSONObject()
				.put("pymntmd", paymentMethod)
				.put("sku", sku)
				.put("vcur", vcur)
				.put("itemamt", itemAmount);
			reportEvent("MOBAIAPINTENTCNCL", payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportMobaIapIntentOk(final String paymentMethod, final String sku,
			final String vcur, final String itemAmount) {
		try {
			JSONObject payload = new JSONObject()
				.put("pymntmd", paymentMethod)
				.put("sku", sku)
				.put("vcur", vcur)
				.put("itemamt", itemAmount);
			reportEvent("MOBAIAPINTENTOK", payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportMobaNilReceipt(final String message) {
		reportWithError("MOBANILRECEIPT", message);
	}

	@Override
	public void reportMobaNilReceipt2(final String message) {
		reportWithError("MOBANILRECEIPT2", message);
	}

	@Override
	public void reportMobaNilReceipt3(final String message) {
		reportWithError("MOBANILRECEIPT3", message);
	}

	@Override
	public void reportMobaReceivedTxn() {
		reportEvent("MOBARECEIVEDTXN", null);
	}

	@Override
	public void reportMobaRetryTxn2() {
		reportEvent("MOBARETRYTXN2", null);
	}

	@Override
	public void reportNgIabReceived(final String orderId, final Date orderTime) {
		try {
			JSONObject payload = new JSONObject()
				.put("orderid", orderId)
				.put("orderts", dateFormat.format(orderTime));
			reportEvent("NGIABRECEIVED", payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	@Override
	public void reportNgNilReceipt(final String message) {
		reportWithError("NGNILRECEIPT", message);
	}

	@Override
	public void reportNgNilReceipt2(final String message) {
		reportWithError("NGNILRECEIPT2", message);
	}

	@Override
	public void reportOpenTransactionFail(final String transactionId, final String sku,
			final String err) {
		reportWithTransactionErrorAndSku("OPENTRANSACTIONFAIL", transactionId, sku, err);
	}

	@Override
	public void reportOpenTransactionOk(final String transactionId, final String sku) {
		reportWithTransactionAndSku("OPENTRANSACTIONOK", transactionId, sku);
	}

	@Override
	public void reportReceiptReceived() {
		reportEvent("RECEIPTRECEIVED", null);
	}

	@Override
	public void reportReceiptSent() {
		reportEvent("RECEIPTSENT", null);
	}

	@Override
	public void setPayloadJson(final JSONObject jsonObject) {
		// Only the reference is stored. Its top-level keys are merged into each later event until
		// stop or another call replaces it, so changes made to the object after this call also
		// show up in events.
		persistentPayload = jsonObject;
	}

	@Override
	public void start() {
		// A visit id passed to the constructor or restored by readObject is kept; a new one is
		// made only when none exists.
		if (storvisitid == null) {
			startVisit();
		}
		// The show event is sent after the visit id is set, so it carries that id.
		if (isCredit) {
			reportIapShow();
		}
	}

	@Override
	public void startVisit() {
		// Draws 128 random bits as a non-negative BigInteger in the range 0 to 2^128-1, written in
		// base 36. Because 36^25 exceeds 2^128, the id is at most 25 characters long.
		storvisitid = new BigInteger(128, random).toString(36);
	}

	@Override
	public void stop() {
		// The close event is reported before the fields are cleared, so it still carries the visit
		// id and the persistent payload.
		if (isCredit) {
			reportIapClose();
		}

		persistentPayload = null;
		storvisitid = null;
	}

// Private member variables.
	private static SecureRandom random = new SecureRandom();

	private static String itemIdOf(final BillingItem item) {
		// Returns "" rather than null for a missing item or item data, so the sku value put into
		// the payload is a string in both cases.
		if (item == null) {
			return "";
		}
		final ItemData itemData = item.getItem();
		return (itemData == null) ? "" : itemData.getId();
	}

	private static JSONObject toAnalyticsJson(final BankCreditItem item) {
		try {
			// A null item is logged and yields an empty object, so the event carries only the
			// shared fields.
			if (item == null) {
				Logger.error(TAG, "No item available for analytics event");
				return new JSONObject();
			}

			// Null item fields are turned into empty strings. As a result, all five keys are
			// always present in this payload, while the helper methods leave out keys whose value
			// is null.
			final String sku = item.getSku() == null ? "" : item.getSku();
			final String currencyAmount = item.getValue() == null ? "" : item.getValue();
			final String priceAmount = item.getPrice() == null ? "" : item.getPrice();
			final String iso4217Currency = item.getCurrency() == null ? "" : item.getCurrency();
			final String cmpVcur = "MobaCoin";

			final JSONObject creditItem = new JSONObject()
				.put("sku", sku).put("vcur", cmpVcur).put("itemamt", currencyAmount)
				.put("amt", priceAmount).put("cur", iso4217Currency);

			return creditItem;
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
		// Reached only when building the object throws JSONException.
		return null;
	}

	/**
	 * Wraps a single numeric id under "requestId". A JSON error is logged and the event is dropped
	 * instead of being thrown to the caller.
	 */
	private void reportWithRequestId(final String name, final long requestId) {
		try {
			JSONObject payload = new JSONObject()
				.put("requestId", requestId);
			reportEvent(name, payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	/**
	 * Puts the message under "err"; several failure and nil-receipt events use it.
	 */
	private void reportWithError(final String name, final String errorMessage) {
		try {
			JSONObject payload = new JSONObject().put("err", errorMessage);
			reportEvent(name, payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	private void reportWithTransactionAndSku(final String name, final String transactionId, final String sku) {
		try {
			JSONObject payload = new JSONObject()
				.put("transactionId", transactionId)
				.put("sku", sku);
			reportEvent(name, payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	private void reportWithTransactionErrorAndSku(final String name, final String transactionId,
			final String sku, final String errorMessage) {
		try {
			JSONObject payload = new JSONObject()
			.put("transactionId", transactionId)
			.put("err", errorMessage)
			.put("sku", sku);
			reportEvent(name, payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	private static void mergeJson(final JSONObject destination, final JSONObject source) throws JSONException {
		if(source != null) {
			// Copies only the top-level keys of source into destination. A key already in
			// destination is overwritten, and nested objects or arrays are shared by reference,
			// not copied. A null source leaves destination unchanged.
			for (Iterator<String> iter = source.keys(); iter.hasNext();) {
				final String key = iter.next();
				final Object value = source.get(key);
				destination.put(key, value);
			}
		}
	}

	private void reportWithMessage(final String name, final String msg) {
		try {
			JSONObject payload = new JSONObject().put("msg", msg);
			reportEvent(name, payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	/**
	 * Generic single-field form: the field argument is the key name and value is its value.
	 */
	private void reportWithField(final String name, final String field, final String value) {
		try {
			JSONObject payload = new JSONObject().put(field, value);
			reportEvent(name, payload);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating JSONObject", e);
		}
	}

	/**
	 * Credit mode adds the store variables to each event and makes start and stop report the show
	 * and close events.
	 */
	protected boolean isCredit;
	/**
	 * Null means no visit is open; reportEvent then leaves out storvisitid.
	 */
	protected String storvisitid = null;
	protected boolean replay;
	/**
	 * Created in init or readObject; each event is reported through it.
	 */
	private IAnalyticsActivity analytics;
	/**
	 * Package-private and not cleared by setPayloadJson(null) alone; stop clears it too.
	 */
	JSONObject persistentPayload = null;

	/**
	 * This constructor always puts the manager in credit mode with no visit id.
	 */
	public BankAnalyticsManager(final boolean replay) {
		init(true, null, replay);
	}

	public BankAnalyticsManager(final boolean isCredit, final boolean replay) {
		init(isCredit, null, replay);
	}

	public BankAnalyticsManager(final boolean isCredit, final String visitId, final boolean replay) {
		init(isCredit, visitId, replay);
	}

	/**
	 * Also used to set up the object after construction. It gets the analytics activity from the
	 * Ralnevan instance and starts it right away, so events can be reported before start is
	 * called.
	 */
	protected void init(boolean isCredit, final String visitId, final boolean replay) {
		this.isCredit = isCredit;
		storvisitid = visitId;
		this.replay = replay;

		analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
		analytics.onStart();
	}

	protected void reportEvent(final String name, final JSONObject jsonValue) {
		try {
			JSONObject payload;
			// if credit intent event, add store vars for revenue tracking
			if (isCredit) {
				// The base object is built from fixed JSON text holding a store id and a numeric
				// version. Only the visit id, replay flag, persistent payload and event fields are
				// added on top of it.
				payload = new JSONObject("{\"storid\":\"MobacoinBank\", \"storver\":1.0}");
			} else {
				payload = new JSONObject();
			}

			if (storvisitid != null) {
				payload.put("storvisitid", storvisitid);
			}

			if (replay) {
				payload.put("replay", true);
			}

			// Merge order sets precedence: the persistent payload overrides the base fields, and
			// the event's own fields override both. For example, credit mode, visit id "k3",
			// replay true, persistent {"replay":false} and event {"sku":"x"} give the store fields
			// plus storvisitid "k3", replay false and sku "x".
			mergeJson(payload, persistentPayload);
			mergeJson(payload, jsonValue);

			// If analytics is null, the payload is built and then dropped with no log entry.
			if (analytics != null) {
				analytics.report(new RevenueEvent(name, payload));
			}
		} catch (final IEventReporter.EventReportException e) {
			Logger.error(TAG, "Error reporting revenue event:", e);
		} catch (final JSONException e) {
			Logger.error(TAG, "Error creating revenue event:", e);
		}
	}

	// Handle deserialization
	private void readObject(ObjectInputStream aInputStream)
		throws IOException, ClassNotFoundException {

		// The analytics activity is not part of the serialized form, so a new one is obtained and
		// resumed with onResume rather than onStart. The reads that follow must match the write
		// order in writeObject exactly: isCredit, replay, visit id, then the payload text.
		analytics = Ralnevan.getInstance().newAnalyticsActivity("BankAnalytics");
		analytics.onResume();

		isCredit = aInputStream.readBoolean();
		replay = aInputStream.readBoolean();

		storvisitid = (String) aInputStream.readObject();
		String persistentTmp = (String) aInputStream.readObject();
		try {
			// Cleared first, so a null payload string restores as no persistent payload.
			persistentPayload = null;
			if (persistentTmp != null) {
				persistentPayload = new JSONObject(persistentTmp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A payload string that cannot be parsed becomes an IOException, so deserialization
			// fails as a whole instead of restoring a partial object.
			throw new IOException("Deserialization failed: " + e.getMessage());
		}
	}

	/**
	 * Shared by all instances and set to UTC in the static block below. For example, a Date at
	 * epoch millisecond 0 prints as "1970-01-01 00:00:00" in any device time zone, and Locale.US
	 * keeps the digits ASCII.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	static {
		// Format dates in UTC
		dateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
	}

	// Handle serialization
	private void writeObject(ObjectOutputStream aOutputStream)
		throws IOException {

		// Writes only these four values and does not call defaultWriteObject. The analytics
		// activity is left out and rebuilt in readObject, which must read the values back in this
		// same order.
		aOutputStream.writeBoolean(isCredit);
		aOutputStream.writeBoolean(replay);
		aOutputStream.writeObject(storvisitid);
		// A null is written explicitly so readObject can tell an absent payload from one that is
		// present. Otherwise the payload is stored as its JSON text and parsed again on load.
		if (persistentPayload == null) {
			aOutputStream.writeObject(null);
		} else {
			aOutputStream.writeObject(persistentPayload.toString());
		}
	}
}
