package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

/**
 * Static facade over impl. getUser is also called by RemoteNotification.send(String, ...) and
 * Service.openUserProfile(Activity, String, ...), so its status decides whether those calls go on.
 */
@PublicAPI
public class People {

    private static final String tag = People.class.getSimpleName();
    private static PeopleBackend impl;

    static {
        // Initializes the named class by name. If it is missing, the error is only logged and impl
        // stays null until setImpl runs.
        try {
            Class.forName("com.ralnevan.global.android.social.common.PeopleImpl");
        } catch (ClassNotFoundException e) {
            Logger.error(tag, "Not implemented", e);
        }
    }

    /**
     * Package-private. Each call replaces the backend.
     */
    static void setImpl(PeopleBackend backend) {
        impl = backend;
    }

    /**
     * Callback for {@see People#getCurrentUser}
     */
    @PublicAPI
    public interface IGetCurrentUserCallback {

        /**
         * @param status            Current User request error status
         * @param error             null if successful, non-null otherwise
         * @param currentUser       Current User (if successful)
         */
        void onComplete(SimpleAPIStatus status, Error error, User currentUser);
    }

    /**
     * Get the Current User
     *
     * @param callback  Callback to handle completion
     */
    public static void getCurrentUser(IGetCurrentUserCallback callback) {
        impl.getCurrentUser(callback);
    }

    /**
     * Callback for {@see People#getUser}
     */
    @PublicAPI
    public interface IGetUserCallback {

        /**
         * @param status        User request error status
         * @param error         null if successful, non-null otherwise
         * @param user          User Object for the requested userId
         */
        void onComplete(SimpleAPIStatus status, Error error, User user);
    }

    /**
     * Get the User object for the given userId.
     *
     * @param userID    The id of the user to get.
     * @param callback  Callback to handle completion
     */
    public static void getUser(String userID, IGetUserCallback callback) {
        impl.getUser(userID, callback);
    }

    /**
     * Callback for {@see People#getUsers}
     */
    @PublicAPI
    public interface IGetUsersCallback {

        /**
         * @param status        Users request error status
         * @param error         null if successful, non-null otherwise
         * @param users         User Objects for the requested userIds
         */
        void onComplete(SimpleAPIStatus status, Error error, List<User> users);
    }

    /**
     * Gets the information about the users with userIds.
     *
     * @param userIds   List of user ids.
     * @param callback  Callback to handle completion
     */
    public static void getUsers(List<String> userIds, IGetUsersCallback callback) {
        // The id list is forwarded unchanged, with no null, empty or duplicate handling here.
        impl.getUsers(userIds, callback);
    }
}
