package com.obtarel.west.lcd.sdk.bank;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.AmazonSkuQuery;
import com.obtarel.west.lcd.sdk.internal.billing.PurchaseFlow;
import com.obtarel.west.lcd.sdk.internal.billing.util.SkuCatalog;
import com.obtarel.west.lcd.sdk.internal.billing.util.SkuCatalogException;
import com.obtarel.west.lcd.sdk.internal.billing.util.SkuDetail;
import com.obtarel.west.lcd.sdk.internal.error.ErrorInfo;
import com.obtarel.west.lcd.sdk.internal.config.SDKConfig;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.internal.web.RequestManager;
import com.obtarel.west.lcd.sdk.internal.web.WebClient;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a bundle of Virtual Currency (VC) that can be used by a user to purchase goods from
 * the game.
 */
public class VCBundle {

    /**
     * Package-visible so the nested handlers log under the same tag.
     */
    static final String TAG = VCBundle.class.getSimpleName();

    /**
     * Callback for getting a list of inventory
     */
    public interface VCBundleCallback {
        void onComplete(List<VCBundle> bundles, LCDError error);
    }

    private String sku;
    private String title;
    private double price;
    /**
     * Code of the currency the store price is in. usdPrice, currency and value always come from
     * the server entry instead.
     */
    private String priceCode;
    private String displayPrice;
    private String detail;
    private double usdPrice;
    private String currency;
    private int value;

    /**
     * Cached list of virtual currency bundles (usually retrieved from the network)
     */
    static List<VCBundle> cachedBundles = null;

    /**
     * Private, so instances come only from inventory responses. Title, priceCode and detail may be
     * null, and price may be -1, when no store data was used.
     */
    private VCBundle(String sku, String title, double price, String priceCode,
                     String displayPrice, String detail, double usdPrice, String currency,
                     int value) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.priceCode = priceCode;
        this.displayPrice = displayPrice;
        this.detail = detail;
        this.usdPrice = usdPrice;
        this.currency = currency;
        this.value = value;
    }

    /**
     * Formats a price in the given currency for the default locale
     */
    private static String formatPrice(String priceCode, double price) {
        // Used when the code is not a known currency, for example "USD" and 4.99 give "USD4.99".
        String displayPrice = priceCode + price; // default fallback

        try {
            // Throws IllegalArgumentException for a code that is not an ISO 4217 currency, which
            // the catch turns into the fallback.
            Currency forCode = Currency.getInstance(priceCode);
            NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
            nf.setCurrency(forCode);
            // Caps decimals at the currency's own count, so 120.0 in JPY shows with no fraction
            // digits.
            nf.setMaximumFractionDigits(forCode.getDefaultFractionDigits());
            displayPrice = nf.format(price);
        } catch (IllegalArgumentException ex) {
            Logger.warn(TAG, "Error creating display price: " + ex.toString());
        }
        return displayPrice;
    }

    /**
     * Returns just the item SKUs as a list of strings
     */
    private static List<String> extractSkus(JSONArray jsonVirtualCurrencies) {
        List<String> skuList = new ArrayList<String>();
        // The first entry that is not an object or lacks "sku" ends the loop. The SKUs read before
        // it are still returned.
        try {
            for (int i = 0; i < jsonVirtualCurrencies.length(); i++) {
                JSONObject vc = jsonVirtualCurrencies.getJSONObject(i);
                skuList.add(vc.getString("sku"));
            }
        } catch (JSONException ex) {
            ;
        }
        return skuList;
    }

    /**
     * Obtain a list of the inventory items. The result is returned using the callback. The callback
     * returns an error, void results are possible if a failure occurs.
     *
     * @param activity An Activity. This must be an Android Activity.
     * @param callback Callback method for returning inventory
     */
    public static void getAsList(Activity activity, VCBundleCallback callback) {
        // Asynchronous. The list or the error arrives on the callback through
        // InventoryResponseHandler.
        WebClient.request(activity, WebClient.HttpMethod.GET, "/bank/inventory", null, null,
                new InventoryResponseHandler(activity, callback));
    }

    /**
     * Get the currency code of this bundle.
     *
     * @return Balance currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Get secondary description for the bundle.
     *
     * @return Bundle description
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Get formatted display price. This is the recommended way to display the price of the Bundle.
     *
     * @return Formatted display price
     */
    public String getDisplayPrice() {
        return displayPrice;
    }

    /**
     * Get the raw Bundle price. Do not use this value to display price, use
     * getDisplayPrice()
     *
     * @return Raw Bundle price
     */
    public double getPrice() {
        return price;
    }

    /**
     * Get the price code of this bundle.
     *
     * @return Balance price code
     */
    public String getPriceCode() {
        return priceCode;
    }

    /**
     * Get the SKU for this bundle.
     *
     * @return Bundle SKU
     */
    public String getSKU() {
        return sku;
    }

    /**
     * Get the Bundle title.
     *
     * @return Bundle title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the USD price of the bundle.
     *
     * @return USD Price of this Bundle.
     */
    public double getUsdPrice() {
        return usdPrice;
    }

    /**
     * Get the virtual currency value in the bundle.
     *
     * @return Value of the currency contained in this Bundle.
     */
    public int getValue() {
        return value;
    }

    /**
     * Purchases a specific virtual currency bundle. The result is returned using the callback. The
     * callback returns a error, void results are possible if a failure occurs.
     *
     * @param activity An Activity. This must be an Android Activity.
     * @param callback Returns the updated balance on success.
     */
    public void purchase(Activity activity, Wallet.WalletCallback callback) {
        // Checked before anything else, so a null or finishing activity throws here rather than
        // reaching the callback.
        if (activity == null || activity.isFinishing()) throw new InvalidParameterException();

        try {
            // displayPrice is not sent. The server receives the raw fields as this bundle holds
            // them.
            JSONObject vc = new JSONObject();
            vc.put("sku", sku);
            vc.put("title", title);
            vc.put("price", price);
            vc.put("priceCode", priceCode);
            vc.put("detail", detail);
            vc.put("usdPrice", usdPrice);
            vc.put("currency", currency);
            vc.put("value", value);

            // On success the new balance comes back through Wallet.BalanceResponseHandler, which
            // also refreshes the cached wallet.
            RequestManager.getInstance().startRequest(activity, RequestManager.RequestType.PURCHASE, vc,
                    new Wallet.BalanceResponseHandler(callback));
        } catch (JSONException ex) {
            // Failures building the JSON are reported as LCD_ERROR with code 500.
            LCDError lcdError = new ErrorInfo(
                    LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
            if (callback != null) {
                callback.onComplete(null, lcdError);
            }
        }
    }

    /**
     * Builds the bundle list from the Google Play SKU details of the SKUs returned by the server.
     */
    private final static class GoogleInventoryHandler implements PurchaseFlow.StoreListener {

        private JSONArray skuArray;
        private VCBundleCallback callback;

        /**
         * Constructs the handler for the inventory response
         *
         * @param skuArray         Bundles returned by the server
         * @param callbackInstance The callback to invoke in response to events
         */
        public GoogleInventoryHandler(JSONArray skuArray, VCBundleCallback callbackInstance) {
            super();
            this.skuArray = skuArray;
            this.callback = callbackInstance;
        }

        /**
         * Called if there is a failure with the store. Falls back to the cached bundles if any.
         */
        @Override
        public void onFailure2(LCDError lcdError) {
            // With a cache present, the store failure is only logged and the caller sees success
            // with the old list. Otherwise the error is returned with a null list.
            if (callback != null) {
                if (cachedBundles != null) {
                    Logger.error(TAG, lcdError.toString());
                    callback.onComplete(cachedBundles, null);
                } else {
                    callback.onComplete(cachedBundles, lcdError);
                }
            }
        }

        /**
         * Called when the store is ready to be queried for SKU details.
         *
         * @param pf An Android Store that provides the details we need
         */
        @Override
        public void onSuccess2(PurchaseFlow pf) {
            try {

                // Only SKUs the store knows get a detail. The others are skipped below, so the
                // result may be shorter than the server list.
                SkuCatalog catalog = pf.querySkuCatalog(extractSkus(skuArray));

                List<VCBundle> bundles = new ArrayList<VCBundle>();
                for (int vcIndex = 0; vcIndex < skuArray.length(); vcIndex++) {
                    JSONObject jsonVirtualCurrency = skuArray.getJSONObject(vcIndex);
                    String sku = jsonVirtualCurrency.getString("sku");
                    SkuDetail skuDetail = catalog.getSkuDetail(sku);

                    if (skuDetail != null) {
                        // Defaults to the server's USD price when the store gives no micros.
                        double price = jsonVirtualCurrency.getDouble("usdPrice");
                        String priceCode = "USD";
                        if (skuDetail.getPriceMicros() != null && !skuDetail.getPriceMicros().isEmpty()) {
                            String priceMicros = skuDetail.getPriceMicros();
                            // Micros are millionths, so "4990000" becomes 4.99. Rounding mode 2 is
                            // ROUND_CEILING, so "1234567" becomes 1.24, not 1.23.
                            price = new BigDecimal(priceMicros).movePointLeft(6).setScale(2, 2).doubleValue();
                            priceCode = skuDetail.getPriceCurrencyCode();
                        }

                        // usdPrice, currency and value come from the server entry even when price
                        // and priceCode come from the store.
                        bundles.add(new VCBundle(sku, skuDetail.getTitle(),
                                price, priceCode, formatPrice(priceCode, price), skuDetail.getDescription(),
                                jsonVirtualCurrency.getDouble("usdPrice"),
                                jsonVirtualCurrency.getString("currency"),
                                jsonVirtualCurrency.getInt("value")));
                    }
                }

                // The cache is replaced on every successful listing and is served by the failure
                // handlers afterwards.
                VCBundle.cachedBundles = bundles;
                callback.onComplete(bundles, null);

            } catch (JSONException ex) {
                // One malformed entry fails the whole list here, while the Amazon path skips such
                // an entry.
                Logger.debug(TAG, ex.getMessage(), ex);
                LCDError lcdError = new ErrorInfo(
                        LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
                callback.onComplete(null, lcdError);
            } catch (SkuCatalogException ex) {
                Logger.debug(TAG, ex.getMessage(), ex);
                // The error code and message come from the store result rather than 500.
                LCDError lcdError = new ErrorInfo(
                        LCDError.ErrorType.LCD_ERROR, ex.getResult().getResponseCode(), ex.getResult().getMessage());
                callback.onComplete(null, lcdError);
            }
        }

    }

    /**
     * Handler for inventory from LCD server package
     */
    final static class InventoryResponseHandler implements RequestManager.ResponseListener {

        private Activity activity;
        VCBundleCallback callback;

        public InventoryResponseHandler(Activity activity, VCBundleCallback callbackInstance) {
            super();
            this.activity = activity;
            this.callback = callbackInstance;
        }

        @Override
        public void onFailure(LCDError error) {
            if (callback != null) {
                // Same cache rule as GoogleInventoryHandler: a cached list turns a server failure
                // into a success with stale data.
                if (cachedBundles != null) {
                    Logger.error(TAG, error.toString());
                    callback.onComplete(cachedBundles, null);
                } else {
                    callback.onComplete(cachedBundles, error);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject jsonData) {
            Logger.debug(TAG, "payload : " + jsonData.toString());
            try {
                // A missing "items" array goes to the outer catch and reports 500, without the
                // cache fallback used by onFailure.
                JSONArray jsonVirtualCurrencies = jsonData.getJSONArray("items");
                // Debug bundles have a null title and priceCode and a price of -1. Only usdPrice
                // is formatted, in USD.
                if (SDKConfig.isDebugMode()) {
                    // Build the bundles from the server data alone, without a store query
                    List<VCBundle> bundles = new ArrayList<VCBundle>();
                    for (int vcIndex = 0; vcIndex < jsonVirtualCurrencies.length(); vcIndex++) {
                        JSONObject jsonVirtualCurrency = jsonVirtualCurrencies.getJSONObject(vcIndex);
                        bundles.add(new VCBundle(
                                jsonVirtualCurrency.getString("sku"),
                                null,
                                -1,
                                null,
                                formatPrice("USD", jsonVirtualCurrency.getDouble("usdPrice")),
                                "",
                                jsonVirtualCurrency.getDouble("usdPrice"),
                                jsonVirtualCurrency.getString("currency"),
                                jsonVirtualCurrency.getInt("value")));
                    }
                    VCBundle.cachedBundles = bundles;
                    if (callback != null) {
                        callback.onComplete(bundles, null);
                    }
                } else if (SDKConfig.getStoreType() == StoreAccount.StoreType.GOOGLE) {
                    // Look up the SKU details in Google Play
                    PurchaseFlow.setup(activity, new GoogleInventoryHandler(
                            jsonVirtualCurrencies, callback));
                } else if (SDKConfig.getStoreType() == StoreAccount.StoreType.AMAZON) {
                    // SKUs keep the server order because the Amazon results are matched back by
                    // index.
                    List<String> skuList = VCBundle.extractSkus(jsonVirtualCurrencies);

                    // jsonVirtualCurrencies is captured by this anonymous callback, so it must
                    // stay effectively final.
                    AmazonSkuQuery.querySkus(skuList, new AmazonSkuQuery.AmazonSkuCallback() {
                        public void onComplete(List<SkuDetail> details) {
                            // An empty detail list falls back to the server-only bundles in the
                            // else branch, which have a price of -1.
                            if (!details.isEmpty()) {
                                List<VCBundle> bundles = new ArrayList<VCBundle>();

                                for (int vcIndex = 0; vcIndex < jsonVirtualCurrencies.length(); vcIndex++) {
                                    JSONObject jsonVirtualCurrency = null;
                                    try {
                                        jsonVirtualCurrency = jsonVirtualCurrencies.getJSONObject(vcIndex);
                                        String sku = jsonVirtualCurrency.getString("sku");
                                        // Details are matched to the SKUs by position
                                        if (details.size() > vcIndex && details.get(vcIndex) != null) {
                                            // A missing or null detail at this index drops the
                                            // bundle rather than shifting later matches.
                                            double price = jsonVirtualCurrency.getDouble("usdPrice");
                                            String priceCode = "USD";
                                            SkuDetail skuDetails = details.get(vcIndex);
                                            if (skuDetails.getPriceMicros() != null && !skuDetails.getPriceMicros().isEmpty()) {
                                                String priceMicros = skuDetails.getPriceMicros();
                                                // Same micros conversion and ceiling rounding as the
                                                // Google path.
                                                price = new BigDecimal(priceMicros).movePointLeft(6).setScale(2, 2).doubleValue();
                                                priceCode = skuDetails.getPriceCurrencyCode();
                                            }

                                            bundles.add(new VCBundle(sku, skuDetails.getTitle(),
                                                    price, priceCode, formatPrice(priceCode, price), skuDetails.getDescription(),
                                                    jsonVirtualCurrency.getDouble("usdPrice"),
                                                    jsonVirtualCurrency.getString("currency"),
                                                    jsonVirtualCurrency.getInt("value")));
                                        }
                                    } catch (JSONException ex) {
                                        // A malformed entry is skipped and the remaining entries
                                        // are still listed.
                                        ;
                                    }
                                }

                                VCBundle.cachedBundles = bundles;
                                callback.onComplete(bundles, null);
                            } else {
                                // No store details: fall back to the server data
                                List<VCBundle> bundles = new ArrayList<VCBundle>();
                                for (int vcIndex = 0; vcIndex < jsonVirtualCurrencies.length(); vcIndex++) {
                                    JSONObject jsonVirtualCurrency = null;
                                    try {
                                        jsonVirtualCurrency = jsonVirtualCurrencies.getJSONObject(vcIndex);
                                        bundles.add(new VCBundle(
                                                jsonVirtualCurrency.getString("sku"),
                                                null,
                                                -1,
                                                null,
                                                formatPrice("USD", jsonVirtualCurrency.getDouble("usdPrice")),
                                                "",
                                                jsonVirtualCurrency.getDouble("usdPrice"),
                                                jsonVirtualCurrency.getString("currency"),
                                                jsonVirtualCurrency.getInt("value")));
                                    } catch (JSONException ex) {
                                        ;
                                    }
                                }
                                VCBundle.cachedBundles = bundles;
                                if (callback != null) {
                                    callback.onComplete(bundles, null);
                                }
                            }
                        }
                    });
                } else {
                    // Any other store type is reported with code 404, and no cached list is
                    // offered.
                    String unsupportedStore = "'getAsList' for store type " + SDKConfig.getStoreType() +
                            " is unsupported";
                    Logger.error(TAG, unsupportedStore);
                    if (callback != null) {
                        callback.onComplete(null, new ErrorInfo(
                                LCDError.ErrorType.LCD_ERROR, 404, unsupportedStore));
                    }
                }
            } catch (JSONException ex) {
                Logger.debug(TAG, ex.getMessage(), ex);
                // A malformed payload gives 500, and the cached list is not offered here.
                LCDError lcdError = new ErrorInfo(
                        LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
                if (callback != null) {
                    callback.onComplete(null, lcdError);
                }
            }
        }

    }
}
