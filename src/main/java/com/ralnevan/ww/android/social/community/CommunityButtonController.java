/*
 * Keeps one shared community button and puts it on whichever activity asks to show it. create
 * builds the controller and stores it as the static instance, replacing any earlier one, and
 * getInstance throws until create has run. The button, sized from the screen, lives in a
 * full-screen RelativeLayout container that show moves onto the given activity. A click opens the
 * community UI for the activity last passed to show.
 */
package com.ralnevan.ww.android.social.community;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.social.common.Service;

final public class CommunityButtonController implements View.OnClickListener {
    private static String TAG = "CommunityButtonController";
    private Activity activity;
    private CommunityButton button;
    private RelativeLayout container;
    private int size;

    private static CommunityButtonController instance = null;

    /**
     * Each call builds a new button and container and replaces the stored instance.
     */
    public static CommunityButtonController create(Activity activity) {
        instance = new CommunityButtonController(activity);
        return instance;
    }

    public static boolean isCreated() {
        if(instance == null) return false;
        return true;
    }

    public static CommunityButtonController getInstance() {
        // Throws while create has not been called; isCreated lets callers test this first.
        if(instance == null) throw new RuntimeException();
        return instance;
    }

    /**
     * Fraction of the shorter screen side used as the button's side.
     */
    private static double SIZE_RATIO = 0.11875;

    private CommunityButtonController(Activity _activity) {
        activity = _activity;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int minWH = (width < height) ? width : height;

        // A 720 by 1280 display gives 720 * 0.11875 = 85.5, truncated to 85.
        size = (int)(minWH * SIZE_RATIO);

        button = new CommunityButton(activity);
        // Size is set first so the badge layout and later setGravity calls in show use it.
        button.setSize(size);
        button.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

        container = new RelativeLayout(activity);
        container.addView(button);

        button.setOnClickListener(this);
    }

    public final void show(final Activity _activity,
                    final Service.Gravity gravity,
                    final String theme) {
        // Stored so a click opens the community UI from the activity now showing the button.
        activity = _activity;
        button.setVisibility(View.VISIBLE);
        // Replaces the params set in the constructor, reusing the size already held by the button.
        button.setGravity(gravity);
        button.setTheme(theme);

        // A view can have only one parent, so the container is detached from its previous activity
        // before addContentView; adding it while still attached would throw.
        ViewGroup vg = (ViewGroup)container.getParent();
        if (vg!=null) vg.removeView(container);
        activity.addContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));

        Logger.verbose(TAG, "NotificationBadge for WW is not implemented.");
    }

    public final void hide() {
        // Only hides the button; the container stays attached, and a later show makes it visible
        // again.
        button.setVisibility(View.INVISIBLE);
    }

    @Override
	public final void onClick(final View view) {
        Service.showCommunityUI(activity);
    }
}
