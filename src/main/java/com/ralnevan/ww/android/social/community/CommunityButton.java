/*
 * A square view holding an image button that fills its bounds and a badge image laid over its
 * top-right corner. Layout depends on size: updateLayout derives the badge's size and margins from
 * it, and setGravity uses it for the view's own layout params. setSize must therefore come before
 * setGravity for those params to carry the right size. setTheme swaps the button's normal and
 * pressed drawables, looked up by resource name at run time. Clicks set through setOnClickListener
 * go to the inner button.
 */
package com.ralnevan.ww.android.social.community;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.social.common.Service;

public final class CommunityButton extends RelativeLayout {
    private static String TAG = "CommunityButton";
    private ImageButton button;
    private ImageView badge;
    private StateListDrawable stateDrawable;
    private int size;

    public CommunityButton(Context context) {
        super(context);
        button = new ImageButton(context);
        addView(button);
        // Runs while size is still 0, so these params are zero-sized until setGravity is called
        // again after setSize.
        setGravity(Service.Gravity.TOP_LEFT);

        badge = new ImageView(context);
        addView(badge);
        // A missing badge drawable is only logged; the badge view is kept and stays invisible.
        try {
            Resources res = context.getResources();
            Drawable backgroundDrawable = res.getDrawable(res.getIdentifier("ralnevan_notification_badge_n_community", "drawable", context.getPackageName()));
            badge.setBackgroundDrawable(backgroundDrawable);
        } catch (Exception e) {
            Logger.error(TAG, "failed to find ralnevan_notification_badge_n_community.png");
        }
        badge.setVisibility(INVISIBLE);

        updateLayout();
    }

    private void updateLayout() {
        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        button.setLayoutParams(param);

        // Badge side is 63% of size, placed 5% of size in from the top and right edges: size 100
        // gives a badge 63 wide with top margin 5 and left margin 37 - 5 = 32, so its right edge
        // lands at 95.
        int badgeWidth = (int)Math.floor(size * 0.63);
        int topMargin = (int)Math.floor(size * 0.05);
        int leftMargin = (int)Math.floor(size - badgeWidth) - (int)Math.floor(size * 0.05);

        param = new LayoutParams(badgeWidth, badgeWidth);
        param.setMargins(leftMargin, topMargin, 0, 0);
        badge.setLayoutParams(param);
    }

    /**
     * Recomputes only the badge layout; this view's own params keep their old size until
     * setGravity or setLayoutParams runs.
     */
    public final void setSize(int s) {
        size = s;
        updateLayout();
    }

    /**
     * Replaces this view's params with a size-by-size square pinned to one parent corner; any
     * value not listed, TOP_LEFT included, pins it top-left.
     */
    public final void setGravity(Service.Gravity gravity) {
        LayoutParams param = new LayoutParams(size, size);
        switch (gravity) {
        case TOP_RIGHT:
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            break;
        case BOTTOM_LEFT:
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            break;
        case BOTTOM_RIGHT:
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            break;
        case TOP_LEFT:
        default:
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        setLayoutParams(param);
    }

    /**
     * Matching ignores case, so "Dark" picks the dark icon; an unknown theme falls back to basic
     * with an info log, and a null theme falls back with a verbose log.
     */
    public final void setTheme(String theme) {
        String icon = "ralnevan_community_basic";

        if (theme!=null) {
            if (theme.equalsIgnoreCase("gray")) icon = "ralnevan_community_gray";
            else if (theme.equalsIgnoreCase("blue")) icon = "ralnevan_community_blue";
            else if (theme.equalsIgnoreCase("dark")) icon = "ralnevan_community_dark";
            else if (!theme.equalsIgnoreCase("basic")) Logger.info(TAG, "Invalid theme. Automatically choose basic.");
        } else {
            Logger.verbose(TAG, "Theme is null. Automatically choose basic.");
        }

        // The pressed image is the same name with _down appended, e.g.
        // ralnevan_community_blue_down.
        String iconPressed = icon + "_down";

        // A fresh state list is built on each call, so a theme change fully replaces the previous
        // images.
        stateDrawable = new StateListDrawable();

        Resources res = getContext().getResources();

        try {
            int resId = res.getIdentifier(icon, "drawable", getContext().getPackageName());
            // getIdentifier returns 0 for a missing name and getDrawable(0) then throws
            // NotFoundException, so that state is skipped with a log. A pressed button does not
            // match this not-pressed entry and falls through to the pressed one below.
            stateDrawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, res.getDrawable(resId));
        } catch (Resources.NotFoundException e) {
            Logger.error(TAG, "failed to find " + icon + ".png");
        }

        try {
            int resId = res.getIdentifier(iconPressed, "drawable", getContext().getPackageName());
            stateDrawable.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(resId));
        } catch (Resources.NotFoundException e) {
            Logger.error(TAG, "failed to find " + iconPressed + ".png");
        }

        button.setBackgroundDrawable(stateDrawable);
    }

    @Override
    public final void setOnClickListener(final View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
