package com.ralnevan.global.android.bank.ui;

import android.content.Context;
import android.widget.Button;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * A button that shows the player's balance.
 */
@PublicAPI
public abstract class BalanceButton extends Button {
    public BalanceButton(Context context) {
        super(context);
    }

    /**
     * Fetches the balance again and shows it.
     */
    public abstract void update();
}
