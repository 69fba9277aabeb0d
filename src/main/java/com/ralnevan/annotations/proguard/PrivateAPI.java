package com.ralnevan.annotations.proguard;

import java.lang.annotation.Documented;

/**
 * Marks a type or member that is public for the SDK's own packages only.
 */
@Documented
public @interface PrivateAPI {
}
