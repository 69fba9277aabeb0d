package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

/**
 * Static facade. The String overload of send resolves the user through People first, and
 * sendToUser builds the payload and adapts the callback.
 */
@PublicAPI
public class RemoteNotification extends SocialModuleBase {
    private static final String tag = RemoteNotification.class.getSimpleName();
    private static RemoteNotificationBackend impl;

    static {
        // Initializing RemoteNotificationImpl runs its static block, which calls setImpl. If that
        // class is missing, the failure is only logged and impl stays null until setImpl runs.
        try {
            Class.forName("com.ralnevan.global.android.social.common.RemoteNotificationImpl");
        } catch (ClassNotFoundException e) {
            Logger.error(tag, "Not implemented", e);
        }
    }

    /**
     * Package-private. RemoteNotificationImpl's static initializer calls this, and any later call
     * replaces that backend.
     */
    static void setImpl(RemoteNotificationBackend backend) {
        impl = backend;
    }

    /**
     * Callback for {@see RemoteNotification#getRemoteNotificationsEnabled}
     */
    @PublicAPI
    public interface IGetRemoteNotificationsEnabledCallback {

        /**
         * @param status                    Request error status
         * @param error                     null if successful, non-null otherwise
         * @param remoteNotificationsEnabled Flag to indicate that received Remote Notifications is enabled.
         */
        void onComplete(SimpleAPIStatus status, Error error, boolean remoteNotificationsEnabled);
    }

    /**
     * Get the "remote notifications enabled" status for the user's
     * "remote notification" settings.
     *
     * @param callback Handler to handle success and error notification from the request
     */
    public static void getRemoteNotificationsEnabled(IGetRemoteNotificationsEnabledCallback callback) {
        impl.getRemoteNotificationsEnabled(callback);
    }

    /**
     * Callback for {@see RemoteNotification#setRemoteNotificationsEnabled}
     */
    @PublicAPI
    public interface ISetRemoteNotificationsEnabledCallback {

        /**
         * @param status        Request error status
         * @param error         null if successful, non-null otherwise
         */
        void onComplete(SimpleAPIStatus status, Error error);
    }

    /**
     * Set the "remote notifications enabled" status for the logged in user's
     * "remote notification" settings.
     *
     * @param enabled The remote notification state that the current user's settings should be in.
     * @param callback Callback to handle the request errors
     */
    public static void setRemoteNotificationsEnabled(boolean enabled, ISetRemoteNotificationsEnabledCallback callback) {
        impl.setRemoteNotificationsEnabled(enabled, callback);
    }

    /**
     * Callback for {@see RemoteNotification#send}
     */
    @PublicAPI
    public interface ISendCallback {
        /**
         * @param status                    Send Request error status
         * @param error                     null if successful, non-null otherwise
         * @param remoteNotificationResponse RemoteNotificationResponse object
         */
        void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse remoteNotificationResponse);
    }

    /**
     * Send a remote notification to a specific user id.
     *
     * @param userId The user id of the intended recipient.
     * @param notificationPayload The payload object including the remote notification properties.
     * @param callback Handler to handle results
     */
    public static void send(String userId, final RemoteNotificationPayload notificationPayload, final ISendCallback callback) {
        // Two steps: the id is resolved to a User through People.getUser, and only then is the
        // User overload called. The callback therefore fires from inside the getUser callback, not
        // during this call.
        People.getUser(userId, new People.IGetUserCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, User user) {
                // Only an exact success status continues. Any other status ends the send without
                // contacting the notification backend.
                if (status == SimpleAPIStatus.success) {
                    send(user, notificationPayload, callback);//success
                } else {
                    // The getUser status and error are passed through as they are, with a null
                    // response.
                    callback.onComplete(status, error, null);//failure
                }
            }
        });
    }

    /**
     * Send a remote notification to a specific user.
     *
     * @param user The intended recipient.
     * @param notificationPayload The payload object including the remote notification properties.
     * @param callback Handler to handle results
     */
    public static void send(User user, RemoteNotificationPayload notificationPayload, ISendCallback callback) {
        // The user and payload are forwarded unchanged. A null user reaches
        // RemoteNotificationImpl.send, which calls user.getId().
        impl.send(user, notificationPayload, callback);
    }

    ////////////////////// Private API ///////////////////////

    /**
     * Callback for {@see RemoteNotification#sendToUser}
     */
    @PrivateAPI
    public interface ISendToUserCallback {
        /**
         * @param status                    Send Request error status
         * @param error                     null if successful, non-null otherwise
         * @param remoteNotificationResponse RemoteNotificationResponse object
         */
        void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse remoteNotificationResponse);
    }

    /**
     * PRIVATE API
     *
     * Sends a remote notification built from the given properties to a specific user.
     *
     * @param user                the user to which the message is sent
     * @param remoteNotification  message to send
     * @param badge               badge count
     * @param alertSound          sound of the notification
     * @param collapseKey         collapse key of the notification
     * @param style               style of the notification
     * @param iconUrl             icon url of the notification
     * @param paramKeys           keys of the extras added to the payload
     * @param paramValues         values of the extras, matched with the keys on paramKeys
     * @param callback            the callback that handles the response
     */
    public static void sendToUser(User user, String remoteNotification, int badge,
                                  String alertSound, String collapseKey, String style,
                                  String iconUrl,
                                  List<String> paramKeys, List<String> paramValues,
                                  final ISendToUserCallback callback) {
        // Every property is copied without checks, so null strings become null fields on the
        // payload.
        RemoteNotificationPayload remoteNotificationPayload = new RemoteNotificationPayload();
        remoteNotificationPayload.setMessage(remoteNotification);
        remoteNotificationPayload.setBadge(badge);
        remoteNotificationPayload.setSound(alertSound);
        remoteNotificationPayload.setCollapseKey(collapseKey);
        remoteNotificationPayload.setStyle(style);
        remoteNotificationPayload.setIconUrl(iconUrl);

        // Keys and values are paired by index. paramValues must hold at least paramKeys.size()
        // entries, or get(i) throws IndexOutOfBoundsException. Extra values are ignored, and a
        // null paramKeys throws NullPointerException.
        for (int i = 0; i < paramKeys.size(); i++) {
            remoteNotificationPayload.putExtra(paramKeys.get(i), paramValues.get(i));
        }

        // The ISendCallback result is adapted to ISendToUserCallback, and all three values are passed
        // through unchanged.
        send(user, remoteNotificationPayload, new ISendCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse remoteNotificationResponse) {
                callback.onComplete(status, error, remoteNotificationResponse);
            }
        });
    }
}
