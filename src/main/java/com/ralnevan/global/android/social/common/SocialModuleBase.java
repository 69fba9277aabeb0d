package com.ralnevan.global.android.social.common;

/**
 * Base of the social facades and their backends.
 */
public abstract class SocialModuleBase {
    /**
     * Base of the backends of other modules that the social module serves.
     */
    public abstract static class Module {
    }
}
