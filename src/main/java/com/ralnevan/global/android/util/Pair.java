/*
 * Holds two public, mutable values compared by value. Nulls are allowed in either slot.
 */
package com.ralnevan.global.android.util;

public final class Pair<A, B> {

    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * A null matches only null. A non-null value uses its own equals.
     */
    private static boolean equalObjects(Object o1, Object o2) {
        return o1 == null && o2 == null || o1 != null && o1.equals(o2);
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof Pair<?, ?> &&
               equalObjects(this.first, ((Pair<?, ?>)o).first) &&
               equalObjects(this.second, ((Pair<?, ?>)o).second);
    }

    @Override
    public final int hashCode() {
        // Null slots get different offsets, so (x, null) and (null, x) hash differently:
        // x.hashCode()+2 versus x.hashCode()+1. Changing a field after insertion into a hashed
        // collection changes this hash.
        return (first == null ?
                (second == null ? 0 : second.hashCode() + 1) :
                (second == null ? first.hashCode() + 2:
                 first.hashCode() * 17 + second.hashCode()));
    }

    @Override
    public final String toString() {
        return "Pair[" + first + "," + second + "]";
    }

}
