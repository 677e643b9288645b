package app.storage.files;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;

public final class FileUtilsKt {

    /**
     * Blank paths and directories return false.
     */
    public static final boolean isExistingFile(String filePath) {
        if (StringsKt.isBlank(filePath)) {

            return false;
        }

        var file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * A trailing separator means the path is itself the directory. Otherwise its parent is used,
     * so "a/b/c.txt" ensures "a/b".
     */
    public static final boolean ensureDirectory(String filePath) {
        if (filePath.length() == 0) {

            return false;
        }

        File file;

        // for a directory path, don't extract the parent!
        if (StringsKt.endsWith(filePath, File.separator, false)) file = new File(filePath);
        else file = new File(filePath).getParentFile(); // extract parent path!

        // True if the directory already exists or mkdirs created it along with any missing
        // parents.
        if (file.exists() && file.isDirectory() || file.mkdirs()) {

            return true;
        }

        return false;
    }

    public static final boolean createFileIfMissing(String fileName) {
        if (isExistingFile(fileName)) {

            return true; // already exists
        }

        // a path ending with a separator names a directory
        if (StringsKt.endsWith(fileName, File.separator, false)) {

            return ensureDirectory(fileName); // create dir(s) if not exists
        } else { // otherwise extract the parent dir from the path

            // Example: "/x/y/z.txt" gives idx 4 and dir "/x/y/". The kept trailing separator makes
            // ensureDirectory treat it as the directory itself.
            var idx = fileName.lastIndexOf(File.separator);
            String dir = fileName.substring(0, idx + 1); // NOTE: can be empty!

            // With no separator, dir is "" and ensureDirectory rejects it, so such names fail.
            if (StringsKt.isBlank(dir) || !(new File(dir).exists() && new File(dir).isDirectory())) {

                // check & create when not exists
                if (!ensureDirectory(dir)) {

                    return false; // failed to create directory
                }
            }
        }

        if (!(StringsKt.isBlank(fileName) || StringsKt.endsWith(fileName, File.separator, false))) {

            File jf = new File(fileName);

            boolean exists = jf.exists() && jf.isFile();

            if (!exists) {

                boolean success = false;

                try {
                    // False, for example when a directory of that name exists, is reported as
                    // failure.
                    success = jf.createNewFile();
                } catch (IOException e) {
                    // reported as failure
                }

                return success;
            }

            return true;
        }

        return false;
    }

}
