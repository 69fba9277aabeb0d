package com.ralnevan.global.android.social.common;

/**
 * The backend behind {@link Profanity}, registered by its implementation's static block.
 */
interface ProfanityBackend {
    void checkProfanity(String text, Profanity.ICheckProfanityCallback callback);
}
