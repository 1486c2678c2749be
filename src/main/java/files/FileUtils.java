package files;

import java.io.File;

/** Path building of the upload screen. */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Appends the folder's absolute path and then child to builder and returns the text, e.g. the
     * storage folder and "/saved_images" give ".../files/saved_images". A null folder adds
     * nothing but child.
     */
    public static String buildPath(File folder, StringBuilder builder, String child) {
        if (folder != null) {
            builder.append(folder.getAbsolutePath());
        }
        builder.append(child);
        return builder.toString();
    }
}
