package recording;

import java.io.File;

/**
 * Path building for the recorder's folders.
 */
public class FileUtils {

    /** Appends the root's path and then the suffix to the builder, e.g. root + "/dorvovik/Videos". */
    public static String buildPath(File root, StringBuilder builder, String suffix) {
        builder.append(root);
        builder.append(suffix);
        return builder.toString();
    }
}
