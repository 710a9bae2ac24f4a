/*
 * Runtime Guice binding qualifier for fields and parameters; RESTFileCacheImpl uses it to inject
 * its base cache directory.
 */
package com.elnoren.core;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface HOME {
}
