package com.obtarel.west.lcd.sdk.bank;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.error.ErrorInfo;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.internal.web.RequestManager;
import com.obtarel.west.lcd.sdk.internal.web.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet is the managed object for a user's virtual currency in the game. Use a Wallet to keep
 * track of a user's remaining balance.
 */
public class Wallet {

    /**
     * Callback for getting wallet balances
     */
    public interface WalletCallback {
        /**
         * On failure, wallet may be the last cached one, so both arguments can be non-null.
         */
        void onComplete(Wallet wallet, LCDError error);
    }

    // define constants
    private static final String TAG = Wallet.class.getSimpleName();

    private int balance;
    private String currency;

    /**
     * The last wallet received from the server, returned along with errors (null until a balance
     * has been received).
     */
    private static Wallet cachedWallet = null;

    // private constructor, only access from within class (or internal classes)
    private Wallet() {
    }

    /**
     * Constructs the wallet object. Using this constructor is how an object in the LCD SDK can be
     * constructed.
     *
     * @param balance  New virtual currency balance
     * @param currency Currency corresponding to the new balance.
     */
    Wallet(int balance, String currency) {
        // Package-private so the bank handlers can build wallets from server data.
        this();
        this.balance = balance;
        this.currency = currency;
    }

    /**
     * Gets the current virtual currency balance for the user.
     *
     * @param activity An Activity. This must be an Android Activity.
     * @param callback Callback for the balance or error on failure.
     */
    public static void getCurrentBalance(Activity activity, WalletCallback callback) {
        // Asynchronous. BalanceResponseHandler parses the reply and updates the shared cache.
        WebClient.request(activity, WebClient.HttpMethod.GET, "/bank/balance", null, null,
                new BalanceResponseHandler(callback));
    }

    /**
     * Returns the balance stored in the wallet object.
     * <p/>
     * Use the balance value to display information to the user about their virtual currencies. Do
     * not use the balance value to control anything in your system.
     *
     * @return The balance as an integer.
     */
    public int getBalance() {
        return balance;
    }

    /**
     * Returns the currency as a string in this wallet.
     * <p/>
     * Display the currency to the user if the user should be made aware that the currency is not the
     * default.
     *
     * @return The currency as a string.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Handler for balance responses from wallet calls - once the response is gotten from the server,
     * this will parse the request for balance
     */
    static final class BalanceResponseHandler implements RequestManager.ResponseListener {

        private WalletCallback callback;

        public BalanceResponseHandler(WalletCallback callbackInstance) {
            super();
            this.callback = callbackInstance;
        }

        @Override
        public void onFailure(LCDError lcdError) {
            if (callback != null) {
                // Returns the last good wallet, or null if none has been received, alongside the
                // error.
                callback.onComplete(cachedWallet, lcdError);
            }
        }

        @Override
        public void onSuccess(JSONObject jsonData) {
            // With no callback, the response is not parsed and the cache stays unchanged.
            if (callback != null) {
                try {
                    // A missing or non-integer "balance", or a missing "currency", goes to the
                    // catch as error 500.
                    Wallet wallet = new Wallet(jsonData.getInt("balance"),
                            jsonData.getString("currency"));
                    // The cache is static, so balance queries and purchases share it.
                    cachedWallet = wallet; // Update in-memory cache
                    callback.onComplete(wallet, null);
                } catch (JSONException ex) {
                    Logger.debug(TAG, ex.getMessage(), ex);
                    LCDError lcdError = new ErrorInfo(LCDError.ErrorType.LCD_ERROR, 500,
                            ex.getMessage());
                    callback.onComplete(cachedWallet, lcdError);
                }
            }
        }

    }

}
