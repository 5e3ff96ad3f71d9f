/*
 * Keeps a photo Uri in string form together with a checked flag.
 */
package com.lorvebex.android.model;

import android.net.Uri;

public class FishPhoto {
    private String uriStr;
    private boolean isChecked;

    public FishPhoto(Uri uri, boolean isChecked) {
        // A null uri throws here, since toString is called on it.
        this.uriStr = uri.toString();
        this.isChecked = isChecked;
    }

    public Uri getUri() {
        // Builds a new Uri from the stored text on each call.
        return uriStr == null ? null : Uri.parse(uriStr);
    }

    @Override
    public String toString() {
        return "FishPhoto{" +
                "uriStr='" + uriStr + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
