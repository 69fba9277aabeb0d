/*
 * Implements the SDK's event callback interface with empty bodies, so session updates, session
 * errors, web view process notices and remote messages are all ignored.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.user.User;

public class LCDEventHandler implements LCDSDK.EventHandler {
    @Override
    public void onSessionUpdate(String sessionId, User user) {
    }

    @Override
    public void onSessionError(LCDError lcdError) {
    }

    @Override
    public void onSDKWebViewProcess(LCDSDK.SDKWebViewProcess webViewProcess) {
    }

    /**
     * Any type and value pair is dropped; nothing is stored or answered.
     */
    @Override
    public void onRemoteMessage(String type, String value) {
    }
}
