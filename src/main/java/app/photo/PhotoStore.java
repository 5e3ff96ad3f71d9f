/*
 * Copies a photo into a new image file, or takes an existing file as it is, and passes each to
 * MediaSubmitter. It then asks the app to scan it into the media store and records its URI string
 * in a shared static list. The list is created by resetSaved or by savePhoto's first call;
 * saveFile only adds to it, so one of those must run first. getSavedUris returns the live list,
 * not a copy.
 */
package app.photo;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.utils.CrashReporter;
import com.lorvebex.android.utils.ImageFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class PhotoStore {
	private static ArrayList savedUris;

	public static void savePhoto(File file, Location location) {
		byte[] photoBytes = readBytes(String.valueOf(file));

		File outputPhotoFile = createPhotoFile();
		// Clears any file already at the new path before writing.
		if (outputPhotoFile.exists()) {
			outputPhotoFile.delete();
		}
		try {
			FileOutputStream outStream = new FileOutputStream(outputPhotoFile.getPath());
			boolean written = false;
			try {
				outStream.write(photoBytes);
				written = true;
			} finally {
				outStream.close();
				// On a failed write the partial output file is removed before the exception
				// reaches the catch below. A null array from readBytes ends up here too, because
				// writing it throws.
				if (!written) {
					outputPhotoFile.delete();
				}
			}

			// Submission, scanning and recording run only after the file is fully written and
			// closed.
			Uri uri = Uri.fromFile(outputPhotoFile);
			MediaSubmitter.submitMedia(uri, location);
			FDApplication.getInstance().scanMediaUri(uri);
			savedUris.add(uri.toString());

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PictureDemo", "Exception in photoCallback", e);
		}
	}

	public static void saveFile(File file, Location location) {
		try {
			Uri uri = Uri.fromFile(file);
			MediaSubmitter.submitMedia(uri, location);
			FDApplication.getInstance().scanMediaUri(uri);
			savedUris.add(uri.toString());
		} catch (Exception e) {
			CrashReporter.recordException2(e);
		}
	}

	/**
	 * Reads the whole file into an array sized to its length. Returns null if the file cannot be
	 * opened or read.
	 */
	public static byte[] readBytes(String inPath) {
		String filePath = inPath;
		try {
			File f = new File(filePath);
			FileInputStream fs = new FileInputStream(f);
			try {
				byte[] b = new byte[(int) f.length()];
				fs.read(b);
				return b;
			} finally {
				fs.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void resetSaved() {
		savedUris = new ArrayList();
	}

	public static ArrayList getSavedUris() {
		return savedUris;
	}

	/**
	 * Also creates savedUris on first use so savePhoto can record into it.
	 */
	private static File createPhotoFile() {
		if (savedUris == null) {
			savedUris = new ArrayList();
		}
		return ImageFileUtils.createImageFile();
	}
}
