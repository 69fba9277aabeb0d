package com.ralnevan.global.android.lang;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * Stands in for a cause that cannot be serialized: it keeps the cause's class name, message and
 * stack trace, and its own cause is wrapped the same way.
 */
public class SurrogateSerializableThrowable extends Throwable {
    private static final long serialVersionUID = 1L;
    private final String originalClassName;

    public SurrogateSerializableThrowable(Throwable original) {
        super(original == null ? null : original.getMessage(),
                original == null || original.getCause() == null ? null
                        : isSerializable(original.getCause()) ? original.getCause()
                                : new SurrogateSerializableThrowable(original.getCause()));
        originalClassName = original == null ? null : original.getClass().getName();
        if (original != null) {
            setStackTrace(original.getStackTrace());
        }
    }

    public String getOriginalClassName() {
        return originalClassName;
    }

    /**
     * True for null and for a throwable that serializes whole.
     */
    public static boolean isSerializable(Throwable throwable) {
        if (throwable == null) {
            return true;
        }
        try {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(throwable);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return originalClassName + (getMessage() == null ? "" : ": " + getMessage());
    }
}
