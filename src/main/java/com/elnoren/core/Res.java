/*
 * Looks up the app's resources by name at run time, always in the app's own package, instead of
 * through compile-time R constants. Plain ids go through getIdentifier. Styleables are not
 * resources that getIdentifier can return, so they are read by reflection from the app's
 * R$styleable class.
 */
package com.elnoren.core;

import android.content.Context;

/**
 * 按名字查找资源 id（资源在应用包的 R 中）
 */
public class Res {

    /**
     * getIdentifier takes the name before the type, the reverse of this method, and returns 0 when
     * no resource of that type and name exists, so callers must check for 0.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, "color", name);
    }

    public static int getAnimId(Context context, String name) {
        return getResourceId(context, "anim", name);
    }

    /** R.styleable.<name> as an int (an attribute's index in its styleable). */
    public static int getResourceDeclareStyleableInt(Context context, String name) {
        return (Integer) styleable(context, name);
    }

    /** R.styleable.<name> as an int[] (the attributes of a declare-styleable). */
    public static int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        return (int[]) styleable(context, name);
    }

    private static Object styleable(Context context, String name) {
        try {
            // Reads the static field by reflection; a missing name ends as
            // IllegalArgumentException, and a field of the other type ends as ClassCastException
            // in the caller.
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("styleable " + name, e);
        }
    }
}
