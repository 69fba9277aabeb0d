/*
 * Declares the three remote notification operations a backend implements: reading whether remote
 * notifications are enabled, setting that flag, and sending a payload to one user. Each returns
 * nothing and answers only through its callback.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.User;

/**
 * The backend behind {@link RemoteNotification}, registered by its implementation's static block.
 */
interface RemoteNotificationBackend {
    void getRemoteNotificationsEnabled(RemoteNotification.IGetRemoteNotificationsEnabledCallback callback);

    void setRemoteNotificationsEnabled(boolean enabled,
            RemoteNotification.ISetRemoteNotificationsEnabledCallback callback);

    void send(User user, RemoteNotificationPayload payload, RemoteNotification.ISendCallback callback);
}
