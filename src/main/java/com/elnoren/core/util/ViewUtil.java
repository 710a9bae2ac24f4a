/*
 * Sets View fields by reflection from resource ids that Res looks up by name.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elnoren.core.Res;
import com.elnoren.core.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the public View fields of an object with the views found under it: a field marked
 * InjectView by the id it names, any other by the id named like the field. A field whose id is
 * not found stays as it is.
 */
public class ViewUtil {

    public static void injectViews(Activity activity) {
        injectViews(activity, activity);
    }

    /** target is an Activity or a View; ids are looked up in context's resources. */
    public static void injectViews(Object target, Context context) {
        // getFields lists only public fields, inherited ones included, so private or protected
        // View fields are never filled.
        for (Field field : target.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                continue;
            }
            InjectView inject = field.getAnnotation(InjectView.class);
            // Without the annotation the field name is the id name: a field titleText looks up the
            // id named titleText.
            int id = Res.getId(context, inject != null ? inject.value() : field.getName());
            // Res returns 0 for a name with no id resource, and such a field is skipped.
            if (id == 0) {
                continue;
            }
            // Any target that is not an Activity is cast to View, so a target of another type
            // throws ClassCastException.
            View view = target instanceof Activity ? ((Activity) target).findViewById(id)
                    : ((View) target).findViewById(id);
            if (view != null) {
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    // A public final field still fails here, since Field.set refuses final fields
                    // unless made accessible.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
