/*
 * Declares what a service backend implements: login and logout, the balance and its button, the
 * bank dialog, ASC items and their purchase, community, customer-relation and profile pages, the
 * community button, pausing and resuming the web view core thread, promotions, the social account,
 * Facebook checks and ASC gifting. Calls that work on the screen take the Activity to act in, and
 * most calls return nothing but report through a callback argument.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.data.User;

import java.util.List;

/**
 * The backend behind {@link Service}, registered by its implementation's static block.
 */
interface ServiceBackend {
    void executeLogin(Activity activity, Service.IExecuteLoginCallback callback);

    void executeLoginWithParams(Activity activity, List<String> keys, List<String> values,
            Service.IExecuteLoginWithParamsCallback callback);

    void executeLogout(Activity activity, Service.IExecuteLogoutCallback callback);

    void getCurrentBalance(Service.IGetCurrentBalanceCallback callback);

    void getCurrentBalanceDetails(int textSize, Service.IGetCurrentBalanceDetailsCallback callback);

    /**
     * openBankDialog takes no callback, like hideBalanceButton, showCommunityUI, the page and
     * profile openers, both community button calls and the web view pause and resume, so their
     * callers get no result back.
     */
    void openBankDialog(Activity activity);

    void getBalanceButton(Activity activity, int width, int height, Service.IGetBalanceButtonCallback callback);

    /**
     * Adds a position (x, y) to the width and height that getBalanceButton takes.
     */
    void showBalanceButton(Activity activity, int x, int y, int width, int height,
            Service.IShowBalanceButtonCallback callback);

    void hideBalanceButton(Activity activity);

    void getASCItems(Service.IGetASCItemsCallback callback);

    void purchaseASCItem(Activity activity, ItemData itemData, Service.IPurchaseASCItemCallback callback);

    void showCommunityUI(Activity activity);

    void openCustomerRelationPage(Activity activity, String page);

    void openUserProfile(Activity activity, User user);

    void showCommunityButton(Activity activity, Service.Gravity gravity, String keygroup);

    void hideCommunityButton(Activity activity);

    void pauseWebViewCoreThread(Activity activity);

    void resumeWebViewCoreThread(Activity activity);

    void showPromotions(Activity activity, List<String> keys, List<String> values,
            Service.IShowPromotionsCallback callback);

    void getSocialAccount(Service.IGetSocialAccountCallback callback);

    void syncSocialAccountWithParams(Activity activity, List<String> keys, List<String> values,
            Service.ISyncSocialAccountWithParamsCallback callback);

    void getFacebookId(Service.IGetFacebookIdCallback callback);

    void giftASC(String promoCode, Service.IGiftASCCallback callback);

    void checkFacebookStatus(Activity activity, Service.ICheckFacebookStatusCallback callback);
}
