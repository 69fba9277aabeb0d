package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.User;

/**
 * Backend installed into RemoteNotification when this class is initialized. It reads the server
 * environment, app key and a new client factory from RalnevanImpl on every call.
 */
@PublicAPI
public class RemoteNotificationImpl extends SocialModuleBase implements RemoteNotificationBackend {

    /**
     * Static initializers run in textual order. This field must be assigned before the block below
     * runs, or setImpl would receive null.
     */
    private static RemoteNotificationBackend instance = new RemoteNotificationImpl();

    static {
        RemoteNotification.setImpl(instance);
    }

    @Override
    public void getRemoteNotificationsEnabled(
            RemoteNotification.IGetRemoteNotificationsEnabledCallback callback) {
        // The configuration is read at call time, so these calls need RalnevanImpl to be set up
        // first. A new client factory is created for each request.
        com.ralnevan.ww.android.social.RemoteNotificationApi.getNotificationsEnabled(
                RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
                RalnevanImpl.getInstance().getAppKey(),
                RalnevanImpl.getInstance().newClientFactory(),
                callback);
    }

    @Override
    public void send(User user, RemoteNotificationPayload notificationPayload,
                     RemoteNotification.ISendCallback callback) {
        // user.getId() is evaluated before the request is made, so a null user throws
        // NullPointerException here.
        com.ralnevan.ww.android.social.RemoteNotificationApi.sendNotification(
                user.getId(),
                notificationPayload,
                RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
                RalnevanImpl.getInstance().getAppKey(),
                RalnevanImpl.getInstance().newClientFactory(),
                callback);
    }

    @Override
    public void setRemoteNotificationsEnabled(boolean enabled,
                                              RemoteNotification.ISetRemoteNotificationsEnabledCallback callback) {
        // The enabled flag is forwarded unchanged. The callback is handed straight to
        // RemoteNotificationApi.
        com.ralnevan.ww.android.social.RemoteNotificationApi.setNotificationsEnabled(
                enabled,
                RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
                RalnevanImpl.getInstance().getAppKey(),
                RalnevanImpl.getInstance().newClientFactory(),
                callback);
    }
}
