package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static facade. Most methods forward to impl unchanged. The callback overloads of openBankDialog
 * and showCommunityUI report success themselves, and openUserProfile(Activity, String, ...) looks
 * the user up through People first.
 */
@PublicAPI
public final class Service {
    private static final String tag = Service.class.getSimpleName();

    private static ServiceBackend impl;

    static {
        // Initializes ServiceImpl by name. If it is missing, the failure is only logged and impl
        // stays null until setImpl runs, so every method below then throws NullPointerException.
        try {
            Class.forName("com.ralnevan.global.android.social.common.ServiceImpl");
        } catch (ClassNotFoundException e) {
            Logger.error(tag, "Not implemented", e);
        }
    }

    /**
     * Package-private. Each call replaces the backend that is used for all later requests.
     */
    static void setImpl(ServiceBackend backend) {
        impl = backend;
    }

    /**
     * Use this enum to specify the location of the community button
     */
    @PublicAPI
    public enum Gravity {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    //////////////////// User Utility Interface ///////////////////

    /**
     * Callback for {@see Service#executeLogin}
     */
    @PublicAPI
    public interface IExecuteLoginCallback {

        /**
         * @param status   Login Workflow completion status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(CancelableAPIStatus status, Error error);
    }

    /**
     * Brings up Login Workflow
     *
     * @param activity  Calling activity
     * @param callback  Callback to handle login completion
     */
    public static void executeLogin(Activity activity, final IExecuteLoginCallback callback) {
        // The callback is handed to impl. This facade never calls it itself.
        impl.executeLogin(activity, callback);
    }

    /**
     * Callback for {@see Service#executeLoginWithParams}
     */
    @PublicAPI
    public interface IExecuteLoginWithParamsCallback {

        /**
         * @param status   Login Workflow completion status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(CancelableAPIStatus status, Error error);
    }

    /**
     * Brings up Login Workflow with additional parameters
     *
     * @param activity  Calling activity
     * @param params    Additional parameters
     * @param callback  Callback to handle login completion
     */
    public static void executeLoginWithParams(Activity activity, HashMap<String, String> params, IExecuteLoginWithParamsCallback callback) {
        // Copies the entries in the map's iteration order into parallel lists, so index i in keys
        // and values is one entry. Null values are kept, and an empty map still forwards two empty
        // lists.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            keys.add(key);
            values.add(value);
        }
        executeLoginWithParams(activity, keys, values, callback);
    }

    /**
     * Brings up Login Workflow with additional parameters
     *
     * @param activity  Calling activity
     * @param keys      additional parameter keys
     * @param values    additional parameter values
     * @param callback  Callback to handle login completion
     */
    public static void executeLoginWithParams(Activity activity, List<String> keys, List<String> values, IExecuteLoginWithParamsCallback callback) {
        // Both lists are forwarded as given, with no length or null check here.
        impl.executeLoginWithParams(activity, keys, values, callback);
    }

    /**
     * Callback for {@see Service#executeLogout}
     */
    @PublicAPI
    public interface IExecuteLogoutCallback {

        /**
         * @param status   Logout Workflow completion status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(SimpleAPIStatus status, Error error);
    }

    /**
     * Brings up Logout Workflow
     *
     * @param activity  Calling activity
     * @param callback  Callback to handle completion
     */
    public static void executeLogout(Activity activity, final IExecuteLogoutCallback callback) {
        // The status type is SimpleAPIStatus, not CancelableAPIStatus as in executeLogin.
        impl.executeLogout(activity, callback);
    }

    //////////////////// Balance Interface ////////////////////

    /**
     * Callback for {@see Service#getCurrentBalance}
     */
    @PublicAPI
    public interface IGetCurrentBalanceCallback {

        /**
         * @param status    Balance request error status
         * @param error     null if successful, non-null otherwise
         * @param currency  Currency of the balance
         * @param currencyIcon Currency icon
         * @param balance   User's balance
         */
        void onComplete(SimpleAPIStatus status, Error error, String currency, String currencyIcon, int balance);
    }

    /**
     * Gets the current balance for the logged in user.
     *
     * @param callback  Callback to handle balance completion
     */
    public static void getCurrentBalance(IGetCurrentBalanceCallback callback) {
        impl.getCurrentBalance(callback);
    }

    /**
     * Callback for {@see Service#getCurrentBalanceDetails}
     */
    @PublicAPI
    public interface IGetCurrentBalanceDetailsCallback {

        /**
         * @param status    Balance request error status
         * @param error     null if successful, non-null otherwise
         * @param balance   User's balance
         * @param currency  Currency of the balance
         * @param currencyIcon Currency icon
         * @param balanceImage The balance drawn as a PNG data URL, or null
         */
        void onComplete(SimpleAPIStatus status, Error error, int balance, String currency, String currencyIcon, String balanceImage);
    }

    /**
     * Gets the current balance details for the logged in user.
     *
     * @param textSize  Text size of the balance image
     * @param callback  Callback to handle balance completion
     */
    public static void getCurrentBalanceDetails(int textSize, IGetCurrentBalanceDetailsCallback callback) {
        // The text size is forwarded unchanged. Negative or zero sizes are not rejected here.
        impl.getCurrentBalanceDetails(textSize, callback);
    }

    /**
     * Callback for {@see Service#openBankDialog}
     */
    @PublicAPI
    public interface IOpenBankDialogCallback {

        /**
         * @param status   Bank opened status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(SimpleAPIStatus status, Error error);
    }

    /**
     * Opens the bank dialog
     *
     * @param activity  Calling activity
     */
    public static void openBankDialog(Activity activity) {
        impl.openBankDialog(activity);
    }

    /**
     * The backend never sees this callback. It always reports success with a null error as soon as
     * impl.openBankDialog returns, whatever then happens in the dialog.
     */
    public static void openBankDialog(Activity activity, IOpenBankDialogCallback callback) {
        openBankDialog(activity);
        callback.onComplete(SimpleAPIStatus.success, null);
    }

    /**
     * Callback for {@see Service#getBalanceButton}
     */
    @PublicAPI
    public interface IGetBalanceButtonCallback {

        /**
         * @param status Returned status.
         * @param error  null if successful, non-null otherwise
         * @param balanceButton BalanceButton object
         */
        void onComplete(SimpleAPIStatus status, Error error, BalanceButton balanceButton);
    }

    /**
     * Returns the BalanceButton View
     *
     * @param activity     Calling activity
     * @param width        width of the button
     * @param height       height of the button
     * @param callback     Callback that returns the BalanceButton
     */
    public static void getBalanceButton(final Activity activity, final int width, final int height, final IGetBalanceButtonCallback callback) {
        // Width and height are forwarded unchanged. The button arrives only through the callback.
        impl.getBalanceButton(activity, width, height, callback);
    }

    /**
     * Callback for {@see Service#showBalanceButton}
     */
    @PublicAPI
    public interface IShowBalanceButtonCallback {

        /**
         * @param status Status of the request to show balance button.
         * @param error  null if successful, non-null otherwise
         */
        void onComplete(SimpleAPIStatus status, Error error);
    }

    /**
     * Shows the Balance Button overlaying the given Activity's view hierarchy.
     *
     * @param activity     Calling activity
     * @param xLocation    x location where button is to be drawn
     * @param yLocation    y location where button is to be drawn
     * @param width        width of the button
     * @param height       height of the button
     * @param callback     Callback to handle completion
     */
    public static void showBalanceButton(Activity activity, int xLocation, int yLocation, int width, int height,
                                         IShowBalanceButtonCallback callback
    ) {
        // Position and size are forwarded without range checks.
        impl.showBalanceButton(activity, xLocation, yLocation, width, height, callback);
    }

    /**
     * Hides the balance button.
     */
    public static void hideBalanceButton(Activity activity) {
        // Takes no callback, so the result is not reported.
        impl.hideBalanceButton(activity);
    }


    /**
     * Callback for {@see Service#getASCItems}
     */
    @PublicAPI
    public interface IGetASCItemsCallback {

        /**
         * @param status     ASC Items request status
         * @param error      null if successful, non-null otherwise
         * @param itemArray  List of items (if successful)
         */
        void onComplete(SimpleAPIStatus status, Error error, List<ItemData> itemArray);
    }

    /**
     * Gets the available ASC items.
     *
     * @param callback     Callback to handle completion
     */
    public static void getASCItems(IGetASCItemsCallback callback) {
        impl.getASCItems(callback);
    }


    /**
     * Callback for {@see Service#purchaseASCItem}
     */
    @PublicAPI
    public interface IPurchaseASCItemCallback {

        /**
         * @param status   Purchase ASC Item request status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(CancelableAPIStatus status, Error error);
    }

    /**
     * Launches the dialog to purchase the specified item.
     *
     * @param parentActivity   The activity the dialog is to be associated with.
     * @param itemData         Item to purchase
     * @param callback         Callback to handle dismiss or completion
     */
    public static void purchaseASCItem(final Activity parentActivity, final ItemData itemData, final IPurchaseASCItemCallback callback) {
        // The Activity, item and callback are all forwarded unchanged.
        impl.purchaseASCItem(parentActivity, itemData, callback);
    }

    /**
     * Callback for {@see Service#showCommunityUI}
     */
    @PublicAPI
    public interface IShowCommunityUICallback {

        /**
         * @param status   community ui request status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(DismissableAPIStatus status, Error error);
    }

    /**
     * Launches the community UI.
     *
     * @param activity  Calling activity
     * @param callback  Callback to handle completion
     */
    public static void showCommunityUI(Activity activity, IShowCommunityUICallback callback) {
        // The backend receives no callback. Success with a null error is reported right after
        // impl.showCommunityUI returns, not when the UI is dismissed.
        impl.showCommunityUI(activity);
        callback.onComplete(DismissableAPIStatus.success, null);
    }

    /**
     * Same backend call as above, with no completion report.
     */
    public static void showCommunityUI(Activity activity) {
        impl.showCommunityUI(activity);
    }

    /**
     * Opens the customer relation page.
     *
     * @param activity  Calling activity
     * @param page      Page to open
     */
    public static void openCustomerRelationPage(Activity activity, String page) {
        // The page string is forwarded unchanged.
        impl.openCustomerRelationPage(activity, page);
    }

    /**
     * Callback for {@see Service#openUserProfile}
     */
    @PublicAPI
    public interface IOpenUserProfileCallback {

        /**
         * These are the only two outcomes. A successful open is reported as dismiss.
         */
        enum APIStatus {
            dismiss,
            error
        }

        /**
         * @param apiStatus  open user profile request completion status
         * @param error      null if successful, non-null otherwise
         */
        void onComplete(APIStatus apiStatus, Error error);
    }

    /**
     * Open the User Profile modal
     *
     * @param parentActivity Calling activity
     * @param userId         The profile to be viewed
     * @param callback       Callback to handle completion for dismiss or error
     */
    public static void openUserProfile(final Activity parentActivity, final String userId,
                                       final IOpenUserProfileCallback callback) {
        // The id is resolved to a User before the profile opens, so the callback fires from inside
        // the getUser callback.
        People.getUser(userId, new People.IGetUserCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, User user) {
                // Only an exact success status opens the profile.
                if (SimpleAPIStatus.success == status) {
                    openUserProfile(parentActivity, user);
                    // dismiss is reported as soon as the User overload returns, not when the
                    // profile is closed.
                    callback.onComplete(IOpenUserProfileCallback.APIStatus.dismiss, null);
                } else {
                    // The getUser error is passed on, and the profile is not opened.
                    callback.onComplete(IOpenUserProfileCallback.APIStatus.error, error);
                }
            }
        });
    }

    /**
     * Open the User Profile modal
     *
     * @param parentActivity Calling activity
     * @param user           The profile to be viewed
     */
    public static void openUserProfile(final Activity parentActivity, final User user) {
        // No callback is taken here, so results are not reported.
        impl.openUserProfile(parentActivity, user);
    }

    /**
     * Shows the Community button overlaying the given Activity's view hierarchy
     *
     * @param parentActivity Calling activity
     * @param location       Use this enum to specify the location of the community button
     * @param keygroup       Keygroup defines what category of community button asset will be shown.
     */
    public static void showCommunityButton(final Activity parentActivity, final Gravity location, final String keygroup) {
        // The location and keygroup are forwarded unchanged, and a null keygroup is not rejected.
        impl.showCommunityButton(parentActivity, location, keygroup);
    }

    /**
     * Hides the Community button.
     *
     * @param parentActivity Calling activity
     */
    public static void hideCommunityButton(Activity parentActivity) {
        impl.hideCommunityButton(parentActivity);
    }

    /**
     * Pauses WebView core thread.
     *
     * @param activity  Calling activity
     */
    public static void pauseWebViewCoreThread(Activity activity) {
        // Forwarded unchanged. Nothing here tracks whether the thread is already paused.
        impl.pauseWebViewCoreThread(activity);
    }

    /**
     * Resumes WebView core thread.
     *
     * @param activity  Calling activity
     */
    public static void resumeWebViewCoreThread(Activity activity) {
        impl.resumeWebViewCoreThread(activity);
    }

    //////////////////// Promotions Interface ///////////////////

    /**
     * Callback for {@see Service#showPromotions}
     */
    @PublicAPI
    public interface IShowPromotionsCallback {

        /**
         * @param status  Promotions request status
         * @param error   null if successful, non-null otherwise
         */
        void onComplete(DismissableAPIStatus status, Error error);
    }

    /**
     * Display the Promotions dialog popup
     *
     * @param activity  Calling activity
     * @param keys      Custom filters
     * @param values    Custom filters
     * @param callback  Callback to handle completion
     */
    public static void showPromotions(Activity activity, List<String> keys, List<String> values, IShowPromotionsCallback callback) {
        // Keys and values are forwarded as given, with no length match enforced here.
        impl.showPromotions(activity, keys, values, callback);
    }


    //////////////////// Social Account Interface ///////////////////

    /**
     * Callback for {@see Service#getSocialAccount}
     */
    @PublicAPI
    public interface IGetSocialAccountCallback {
        /**
         * @param status Status of social account request
         * @param error  null if successful, non-null otherwise
         * @param keys   List of account information keys
         * @param values List of account information values
         */
        void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values);
    }

    /**
     * Retrieves Social Account information
     *
     * @param callback Handler to handle success and error notification from the request
     */
    public static void getSocialAccount(IGetSocialAccountCallback callback) {
        impl.getSocialAccount(callback);
    }


    /**
     * Callback for {@see Service#syncSocialAccountWithParams}
     */
    @PublicAPI
    public interface ISyncSocialAccountWithParamsCallback {

        /**
         * @param status   Social account sync request status
         * @param error    null if successful, non-null otherwise
         * @param keys     List of response information keys
         * @param values   List of response information values
         */
        void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values);
    }

    /**
     * Syncs the Social Account information with the given key/values.
     *
     * @param activity Calling activity
     * @param keys     List of sync information keys
     * @param values   List of sync information values
     * @param callback Handler to handle success and error notification from the request
     */
    public static void syncSocialAccountWithParams(Activity activity, List<String> keys, List<String> values, ISyncSocialAccountWithParamsCallback callback) {
        // Keys and values are forwarded as given, with no length match enforced here.
        impl.syncSocialAccountWithParams(activity, keys, values, callback);
    }

    //////////////////// Facebook Interface ///////////////////

    /**
     * Callback for {@see Service#getFacebookId}
     */
    @PublicAPI
    public interface IGetFacebookIdCallback {

        /**
         * @param status       Facebook ID fetch error status
         * @param error        null if successful, non-null otherwise
         * @param facebookId   User's Facebook Id (if successful)
         * @param appScopedId  User's Facebook app-scope identifying id (if successful)
         */
        void onComplete(SimpleAPIStatus status, Error error, String facebookId, String appScopedId);
    }

    /**
     * Gets the Facebook ID.
     *
     * @param callback     Callback to handle completion
     */
    public static void getFacebookId(IGetFacebookIdCallback callback) {
        impl.getFacebookId(callback);
    }

    //////////////////// ASC Gift Interface ///////////////////

    /**
     * Callback for {@see Service#giftASC}
     */
    @PublicAPI
    public interface IGiftASCCallback {
        /**
         * @param status Status of ASC gift request
         * @param error  null if successful, non-null otherwise
         * @param asc    Amount of ASC given to the current user
         */
        void onComplete(SimpleAPIStatus status, Error error, int asc);
    }

    /**
     * Gifts ASC for the given code.
     *
     * @param promoCode The code to redeem
     * @param callback  Handler to handle success and error notification from the request
     */
    public static void giftASC(String promoCode, final IGiftASCCallback callback) {
        // The code is forwarded unchanged, including null or empty codes.
        impl.giftASC(promoCode, callback);
    }

    /**
     * Checks the Facebook status.
     *
     * @param parentActivity The activity the dialog is to be associated with
     * @param callback       Callback to handle completion
     */
    public static void checkFacebookStatus(final Activity parentActivity, final ICheckFacebookStatusCallback callback) {
        // The Activity and callback are forwarded unchanged to impl.
        impl.checkFacebookStatus(parentActivity, callback);
    }

    /**
     * Callback for {@see Service#checkFacebookStatus}
     */
    @PublicAPI
    public interface ICheckFacebookStatusCallback {

        /**
         * @param status            Facebook status check request error status
         * @param error             null if successful, non-null otherwise
         * @param token             Facebook token
         * @param uid               Facebook id
         * @param fake_facebook_id  Application scoped ID of user
         */
        void onComplete(SimpleAPIStatus status, Error error, String token, String uid, String fake_facebook_id);
    }
}
