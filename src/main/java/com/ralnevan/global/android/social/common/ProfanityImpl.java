/*
 * Registers a new instance with Profanity at class load and checks text through WWProfanity,
 * relaying its result through a wrapper callback. Empty or null text and invalid-parameter
 * failures are reported through the callback with false as the result, and nothing is logged.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.social.WWProfanity;

public class ProfanityImpl extends SocialModuleBase implements ProfanityBackend {

    static {
        Profanity.setImpl(new ProfanityImpl());
    }

    @Override
    public final void checkProfanity(String text,
                                     final Profanity.ICheckProfanityCallback callback) {
        // Null or empty text is reported as a missing argument, not an invalid one, and no request
        // is made.
        if (text == null || text.length() == 0) {
            Error error = new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT);
            callback.onComplete(SimpleAPIStatus.error,
                    error, false);
            return;
        }
        try {
            WWProfanity.checkProfanity(text, RalnevanImpl
                    .getInstance().newClientFactory(), RalnevanImpl
                    .getInstance().getAppConfig().getApiConfig(), Ralnevan
                    .getInstance().getAppKey(),
                    new Profanity.ICheckProfanityCallback() {
                        @Override
                        public final void onComplete(SimpleAPIStatus status,
                                                     Error error, boolean result) {
                            callback.onComplete(status, error, result);
                        }
                    });
        } catch (InvalidParameterException e) {
            // The caught exception is attached to the Error. The result passed with it is false,
            // the same as in the missing-text case.
            Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e);
            callback.onComplete(SimpleAPIStatus.error,
                    error, false);
        }

    }

}
