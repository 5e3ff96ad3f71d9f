/*
 * Abstract factory that maps a file name to an output File.
 */
package app.media;

import java.io.File;

public abstract class OutputFileFactory {
    public abstract File createFile(String fileName);
}
