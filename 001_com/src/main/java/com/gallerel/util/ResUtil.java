/*
 * Looks up Android resource ids by name in the app's own package and resolves strings and
 * dimensions from them. The overloads without a Context use the application held by UXImpl, so
 * they need it to be set first.
 */
package com.gallerel.util;

import android.content.Context;

import com.gallerel.core.UXImpl;

public class ResUtil {
    /**
     * An unknown name gives id 0, and getDimension then throws; that is caught, so the method
     * returns 0. A found value comes back in pixels.
     */
    public static float getDimension(String dimen) {
        Context cont = UXImpl.getInstance().getApplication().getApplicationContext();
        int id = getIdentifier(dimen, "dimen");
        try {
            return cont.getResources().getDimension(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * getIdentifier yields 0 when no resource matches, so an unknown name returns an empty string
     * rather than throwing.
     */
    public static String getString(Context ctx, String name) {
        int id = getIdentifier(ctx, name, "string");
        return id <= 0 ? "" : ctx.getResources().getString(id);
    }

    public static String getString(String name) {
        Context ctx = UXImpl.getInstance().getApplication().getApplicationContext();
        int id = getIdentifier(ctx, name, "string");
        return id <= 0 ? "" : ctx.getResources().getString(id);
    }

    public static int getId(Context ctx, String name) {
        return getIdentifier(ctx, name, "id");
    }

    public static int getId(String name) {
        Context ctx = UXImpl.getInstance().getApplication().getApplicationContext();
        return getIdentifier(ctx, name, "id");
    }

    /**
     * Each lookup passes the given context's package name, and names that do not exist there give
     * 0.
     */
    public static int getIdentifier(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type,
                ctx.getPackageName());
    }

    public static int getIdentifier(String name, String type) {
        Context ctx = UXImpl.getInstance().getApplication().getApplicationContext();
        return ctx.getResources().getIdentifier(name, type,
                ctx.getPackageName());
    }

    public static int getDrawable(String name) {
        Context ctx = UXImpl.getInstance().getApplication().getApplicationContext();
        return getIdentifier(ctx, name, "drawable");
    }

    public static int getLayout(String name) {
        Context ctx = UXImpl.getInstance().getApplication().getApplicationContext();
        return getIdentifier(ctx, name, "layout");
    }


    public static int getLayout(Context ctx, String name) {
        return getIdentifier(ctx, name, "layout");
    }

    public static int getStringId(String name) {
        Context ctx = UXImpl.getInstance().getApplication().getApplicationContext();
        return getIdentifier(ctx, name, "string");
    }
}
