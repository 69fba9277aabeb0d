/*
 * Builds the SDK's own balance button: an orange background that darkens while pressed, black
 * text, and a click listener that records the click for analytics and opens the bank dialog.
 * update asks Balance for the current balance and writes it as the button's text. Attaching to a
 * window registers a BalanceUpdate observer that calls update, and detaching removes it, so the
 * button only refreshes while it is on screen.
 */
package com.ralnevan.ww.android.bank.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.DebitImpl;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Logger;

import java.util.Observer;

/**
 * The SDK's balance button: shows the player's balance as text and opens the bank page when
 * pressed. While it is attached to a window, each BalanceUpdate notification fetches the balance
 * again.
 */
public final class DefaultBalanceButton extends BalanceButton implements View.OnClickListener {
    private static final String TAG = "DefaultBalanceButton";
    private final Activity activity;
    /**
     * The handle returned when the BalanceUpdate observer was added; set while attached, null
     * otherwise.
     */
    private Observer balanceObserver;

    public DefaultBalanceButton(Activity activity) {
        super(activity);
        this.activity = activity;
        StateListDrawable background = new StateListDrawable();
        // The pressed state must be added before the empty state set, because StateListDrawable
        // uses the first entry that matches and an empty set matches every state, so reversing
        // them would never show the pressed colour.
        background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0x8a, 0x5a, 0x00)));
        background.addState(new int[] {}, new ColorDrawable(Color.rgb(0xe0, 0x9a, 0x10)));
        setBackgroundDrawable(background);
        setTextColor(Color.BLACK);
        setOnClickListener(this);
    }

    /**
     * Makes the button exactly width by height pixels, whatever layout params it is given.
     */
    public final void initialize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    public void update() {
        Balance.getBalance(new Balance.BalanceListener() {
            @Override
            public void onBalance(final int balance, String currency, String currencyIcon) {
                // runOnUiThread makes the text change on the UI thread whatever thread delivers
                // the balance, and runs it at once when already there.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        setText(String.valueOf(balance));
                    }
                });
            }

            @Override
            public void onError(Error error) {
                // On failure the error is only logged and the button keeps its previous text.
                Logger.error(TAG, "Cannot get the balance", error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The click is reported to analytics before the bank dialog is opened.
        DebitImpl.getAnalyticsManager().reportBankBalanceButtonClick();
        Service.openBankDialog(activity);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The returned observer is kept so that onDetachedFromWindow can remove exactly this
        // registration.
        balanceObserver = NotificationCenter.__private.getInstance().addObserver("BalanceUpdate",
                new NotificationCenter.INotificationCenterCallback() {
                    @Override
                    public void onNotificationReceived(Notification n) {
                        update();
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The null check covers a detach with no prior attach; clearing the field lets the next
        // attach register afresh.
        if (balanceObserver != null) {
            NotificationCenter.__private.getInstance().removeObserver(balanceObserver);
            balanceObserver = null;
        }
        super.onDetachedFromWindow();
    }
}
