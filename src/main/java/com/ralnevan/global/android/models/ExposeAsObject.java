package com.ralnevan.global.android.models;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose JsonKey members JSONBuilder writes into a JSONObject. Subclasses inherit the
 * mark, so an event extending a marked base class is converted too.
 */
@PublicAPI
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExposeAsObject {
}
