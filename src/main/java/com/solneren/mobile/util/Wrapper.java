/*
 * Holds one value, fixed at construction, behind a getter.
 */
package com.solneren.mobile.util;

public class Wrapper<T> {
    private T mValue;

    public Wrapper(T value) {
        mValue = value;
    }

    public final T getValue() {
        return mValue;
    }
}
