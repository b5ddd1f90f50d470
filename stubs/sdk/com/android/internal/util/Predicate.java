// Stand-in for the platform's hidden com.android.internal.util.Predicate (gone since Android 8), which Fresco 0.9.0 still loads.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
