/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lorvebex.android.utils;

public abstract class ReservedUtils {
}
