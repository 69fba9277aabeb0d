package com.ralnevan.annotations.proguard;

import java.lang.annotation.Documented;

/**
 * Marks a type or member as part of the SDK's public surface, kept by ProGuard.
 */
@Documented
public @interface PublicAPI {
}
