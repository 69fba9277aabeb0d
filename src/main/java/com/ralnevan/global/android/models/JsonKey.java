package com.ralnevan.global.android.models;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON path JSONBuilder writes a field's value or a no-argument method's result to. A dotted
 * key such as "evpl.plst" names nested objects.
 */
@PublicAPI
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface JsonKey {
  String key();
}
