package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

/**
 * Static facade with a single call, forwarded to impl.
 */
@PublicAPI
public class Profanity {
    private static ProfanityBackend impl;

    static {
        // Logs under the literal tag "Profanity" because this class keeps no tag field. If the
        // class is missing, impl stays null until setImpl runs.
        try {
            Class.forName("com.ralnevan.global.android.social.common.ProfanityImpl");
        } catch (ClassNotFoundException e) {
            Logger.error("Profanity", "Not implemented", e);
        }
    }

    static void setImpl(ProfanityBackend backend) {
        impl = backend;
    }

    /**
     * Callback for {@see Profanity#checkProfanity}
     */
    @PublicAPI
    public interface ICheckProfanityCallback {
        /**
         * @param status        Profanity Check request error status
         * @param error         null if successful, non-null otherwise
         * @param profane       indicates whether the given text was profane
         */
        void onComplete(SimpleAPIStatus status, Error error, boolean profane);
    }

    /**
     * Checks whether the specified text contains any forbidden content.
     * @param text The text to check
     * @param callback Callback to handle completion
     */
    public static void checkProfanity(String text, ICheckProfanityCallback callback) {
        // The text is forwarded unchanged, including null or empty text.
        impl.checkProfanity(text, callback);
    }
}
