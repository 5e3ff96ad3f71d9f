package app.media;

import android.os.Environment;

import java.io.File;

/**
 * Resolves names inside the shared public Pictures directory. It only builds a File path; nothing
 * is created on disk.
 */
public final class PictureFileFactory extends OutputFileFactory {

    @Override
    public File createFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name );
        return file;
    }
}
