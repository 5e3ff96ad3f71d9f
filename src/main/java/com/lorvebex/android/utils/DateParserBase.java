/*
 * An empty abstract class declaring no members, so it cannot be instantiated.
 */
package com.lorvebex.android.utils;

public abstract class DateParserBase {
}
