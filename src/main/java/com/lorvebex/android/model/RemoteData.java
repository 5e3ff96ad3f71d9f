/*
 * Declares an empty class with no fields or methods.
 */
package com.lorvebex.android.model;

public class RemoteData {
}
