/*
 * Names a new JPEG file in the application's album directory after the current local time.
 */
package com.lorvebex.android.utils;

import com.lorvebex.android.FDApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ImageFileUtils {

    public static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = FDApplication.getInstance().getAlbumDirectory();
        File image = new File(storageDir, imageFileName);
        return image;
    }

}
