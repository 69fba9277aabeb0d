package com.ralnevan.ww.android.bank.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnevan.global.android.bank.ui.BalanceButton;

/**
 * Holds one shared layer, laid over the activity's content, that shows a balance button at a
 * given place. create replaces any earlier instance, and getInstance throws until create has run.
 */
public final class BalanceButtonWidget {
    private static BalanceButtonWidget instance = null;
    private final RelativeLayout container;
    private BalanceButton button;

    public static BalanceButtonWidget create(Activity activity) {
        instance = new BalanceButtonWidget(activity);
        return instance;
    }

    public static boolean isCreated() {
        return instance != null;
    }

    public static BalanceButtonWidget getInstance() {
        if (instance == null) throw new RuntimeException();
        return instance;
    }

    private BalanceButtonWidget(Activity activity) {
        container = new RelativeLayout(activity);
    }

    /**
     * Shows the button with its top-left corner at (x, y) on the given activity, in place of the
     * one shown before, and fetches its balance.
     */
    public final void show(Activity activity, int x, int y, BalanceButton balanceButton) {
        if (button != null) container.removeView(button);
        button = balanceButton;
        ViewGroup buttonParent = (ViewGroup) button.getParent();
        if (buttonParent != null) buttonParent.removeView(button);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        container.addView(button, params);
        button.setVisibility(View.VISIBLE);

        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) parent.removeView(container);
        activity.addContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        button.update();
    }

    /**
     * Only the button is hidden; the layer stays on the activity.
     */
    public final void hide() {
        if (button != null) button.setVisibility(View.INVISIBLE);
    }
}
