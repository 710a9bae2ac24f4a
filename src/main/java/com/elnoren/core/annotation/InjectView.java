/*
 * Runtime annotation that ViewUtil reads by reflection; value is a resource id name as Res.getId
 * takes it, not a numeric id.
 */
package com.elnoren.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the id (in the app's resources) of the view that ViewUtil puts into this field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    String value();
}
