package com.ralnevan.ww.android.resources;

import android.content.Context;

/**
 * Finds the app's resource ids by name, so the SDK's code does not depend on the app's R class.
 * Each lookup gives 0 when no resource of that type has the name.
 */
public final class ResourceLookup {
    private ResourceLookup() {
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The id of the string resource with the given name.
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }
}
