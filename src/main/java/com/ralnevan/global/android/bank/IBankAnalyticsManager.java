/*
 * Declares the reporting hooks that bank code calls to record steps of the bank UI, MOBA, in-app
 * billing and transaction flows. It also has lifecycle calls (start, stop, startVisit), a replay
 * flag, a payload setter and the visit id that BankCreditItem.getItems uses to build its HTTP
 * client. Extending Serializable lets implementations be stored along with serializable objects
 * that hold them. The nested MobaIabAckValid is a RevenueEvent whose payload carries an order id
 * and time.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.android.analytics.internal.RevenueEvent;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.util.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public interface IBankAnalyticsManager extends Serializable {
    
    // interface methods

    public void start();

    public void stop();

    /**
     * Named "MOBAIABACKVALID" and holding {"orderid": ..., "orderts": ...}, with the time written
     * as "yyyy-MM-dd HH:mm:ss". Its constructor takes the same two arguments as
     * reportMobaIabAckValid.
     */
    @PrivateAPI
    public class MobaIabAckValid extends RevenueEvent {

        /**
         * One formatter is shared by all instances. Locale.US keeps digits and separators
         * independent of the device locale, and since no time zone is set, the default zone is
         * used.
         */
        private static final DateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public MobaIabAckValid(final String orderId, final Date orderTime) {
            super("MOBAIABACKVALID");
            try {
                // payload is inherited from RevenueEvent; each put returns the same JSONObject, so
                // both keys are chained onto one object.
                payload = (new JSONObject())
                       .put("orderid", orderId)
                       .put("orderts", dateFormat.format(orderTime));
            }
            catch (JSONException e) {
                // On failure the error is logged and payload is not assigned here, but the event
                // is still constructed.
                Logger.error("MobaIabAckValid", "Error creating JSONObject");
                e.printStackTrace();
            }
        }
    
    }

    /* BANK UI */
    
    public void reportBankBalanceButtonClick();

    public void reportBankRalnevanHomeBankClick();

    public void reportBankNeedMobaDlgShow();

    public void reportBankNeedMobaSentToBank();

    public void reportNgNilReceipt(final String errdesc);

    public void reportNgNilReceipt2(final String errdesc);
    
    public void reportNgIabReceived(final String storVisitId, final Date lastCompleted);


    /* MOBA */
    
    public void reportMobaCreditFailed(final String elaptime);

    public void reportMobaForwardedTxn();

    public void reportMobaForwardedTxn2();

    public void reportMobaForwardedTxnOk();

    public void reportMobaIabAckInvalid(final String orderId, final Date orderTime);

    public void reportMobaIabAckValid(final String orderId, final Date orderTime);

    public void reportMobaIap2Failed(final String elaptime);

    public void reportMobaIap2Ok();

    public void reportMobaIapIntentCncl(final String productId, final String productCurrency,
            final String productPrice, final String productParam1);

    public void reportMobaIapIntentOk(final String productId, final String productCurrency,
            final String productPrice, final String productParam1);

    public void reportMobaNilReceipt(final String elaptime);

    public void reportMobaNilReceipt2(final String elaptime);

    public void reportMobaNilReceipt3(final String elaptime);

    public void reportMobaReceivedTxn();

    public void reportMobaRetryTxn2();

    public void reportIabConsumeStart(final String token);

    public void reportIabConsumeFail(final String token);

     public void reportIabConsumeSuccess(final String token);


    /* IN-APP BILLING */

    public void reportIapCheckBlg();

    public void reportIapCheckBlgRspHndlrFail(final String errdesc);

    public void reportIapCheckBlgRspHndlrOk();

    public void reportIapClose();

    public void reportIapConfReq(final long responsetime);

    /**
     * The in-app billing reports that take a BankCreditItem receive its sku, display price, value
     * and currency, all as strings.
     */
    public void reportIapFail(BankCreditItem item);

    public void reportIapIntentCncl(BankCreditItem item);

    public void reportIapIntentOk(BankCreditItem item);

    public void reportIapIntentShow();

    public void reportIapIntentShowFail(final String errdesc);

    public void reportIapInterest(BankCreditItem item);

    public void reportIapNotify(final String errdesc);

    public void reportIapNotifyBlgSvc(final String errdesc);

    public void reportIapPurchInfo(final long purchasetime);

    public void reportIapPurchState(final String signeddata,
            final String purchasestate, final String itemid);

    public void reportIapPurchStateBlgSvc(final String errdesc);

    public void reportIapPurchStateRspHndlrFail(final String errdesc);

    public void reportIapPurchStateRspHndlrOk(final String errdesc);

    public void reportIapReqPurch(final String productid);

    public void reportIapReqPurchAnd2PostFail(final String errdesc);

    public void reportIapReqPurchAnd2PostOk();

    public void reportIapReqPurchAnd2PreFail(final String errdesc);

    public void reportIapReqPurchAnd2PreOk();

    public void reportIapReqPurchGooglFail(final String errdesc);

    public void reportIapReqPurchGooglOk(final long responsetime);

    public void reportIapReqPurchRspHndlrFail(final String errdesc);

    public void reportIapReqPurchRspHndlrOk();

    public void reportIapRespCode(final long purchasetime, final int responsecode);

    public void reportIapRespCodeBlgSvc();

    public void reportIapRespCodeRspHndlrFail(final String errdesc);

    public void reportIapRespCodeRspHndlrOk();

    public void reportIapRestoreTrans(final long purchasetime);

    public void reportIapShow();

    public void reportIapShowFail(final String errdesc);

    public void reportIapSuccess(BankCreditItem item);


    /* TRANSACTIONS */
    
    public void reportAuthorizeTransactionFail(final String txId, final String statusCode,
            final String errdesc);

    /**
     * Each Transaction operation that Debit exposes, other than getTransaction, has an Ok report
     * taking the transaction id and a status and a Fail report taking the id, a status code and an
     * error description. Continue and create also have Cancel and Locked reports.
     */
    public void reportAuthorizeTransactionOk(final String txId, final String status);

    public void reportCancelTransactionFail(final String txId, final String statusCode,
            final String errdesc);

    public void reportCancelTransactionOk(final String txId, final String status);

    public void reportCloseTransactionFail(final String txId, final String statusCode,
            final String errdesc);

    public void reportCloseTransactionOk(final String txId, final String status);

    public void reportContinueTransactionCancel(final String txId, final String status);

    public void reportContinueTransactionFail(final String txId, final String statusCode,
            final String errdesc);

    public void reportContinueTransactionLocked(final String txId);

    public void reportContinueTransactionOk(final String txId, final String status);

    public void reportCreateTransactionCancel(final String txId, final String status);

    public void reportCreateTransactionFail(final String txId, final String statusCode,
            final String errdesc);

    /**
     * Takes the currency code and BillingItem in the same form Debit.createTransaction receives
     * them, plus the transaction id.
     */
    public void reportCreateTransactionLocked(final String currencyCode, final BillingItem billingItem,
            final String txId);

    public void reportCreateTransactionOk(final String txId, final String status);

    public void reportOpenTransactionFail(final String txId, final String statusCode,
            final String errdesc);

    public void reportOpenTransactionOk(final String txId, final String status);

    public void reportReceiptReceived();

    public void reportReceiptSent();


    public boolean isReplay();

    /**
     * BankCreditItem.getItems calls this each time it builds its client, so it is read on every
     * item fetch.
     */
    public String getStorVisitId();

    public void setPayloadJson(JSONObject payloadjson);

    public void startVisit();

}
