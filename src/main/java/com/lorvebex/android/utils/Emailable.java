/*
 * A Parcelable contact that exposes photo URI, first, last and full name, and email.
 */
package com.lorvebex.android.utils;

import android.os.Parcelable;

public interface Emailable extends Parcelable {
    String getPhotoUri();

    String getFirstName();

    String getLastName();

    String getName();

    String getEmail();
}
