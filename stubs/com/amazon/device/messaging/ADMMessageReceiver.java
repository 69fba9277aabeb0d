/*
 * Stand-in for Amazon Device Messaging's ADMMessageReceiver: takes the service's REGISTRATION and
 * RECEIVE broadcasts and starts the app's ADMMessageHandlerBase service with them.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        mHandlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClass(context, mHandlerClass);
        context.startService(service);
    }
}
