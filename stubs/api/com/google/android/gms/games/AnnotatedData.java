// Stand-in for Google Play Games' AnnotatedData (not served).
package com.google.android.gms.games;

public interface AnnotatedData<T> {
    T get();
}
