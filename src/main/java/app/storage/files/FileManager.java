/*
 * Routes file creation, existence checks, writing and SHA-1 hashing either through a document tree
 * via the content resolver or through plain java.io paths under the sdcard root, depending on
 * whether the device runs Android 10 or later. Callers pass a path relative to that root: on the
 * scoped-storage branch it goes to DocumentTreeFiles as is, on the other buildPath joins it to
 * StorageDirs.sdcardPath. Failures that the code catches come back as a null stream, false, or an
 * empty hash instead of an exception.
 */
package app.storage.files;

import android.content.ContentResolver;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import app.ui.dialog.AppUtils;

import com.belneno.juyuange.MyApp;

import kotlin.text.StringsKt;

import okhttp3.internal.Util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Single access file API Facade
 */
public final class FileManager {

    /**
     * Shared instance; the class has no instance fields, so this one object can serve every
     * caller.
     */
    public static final FileManager instance = new FileManager();

    /**
     * Evaluated once at class load; it fixes which branch each method takes for the life of the
     * process.
     */
    public static final boolean isScopedStorage = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);

    /**
     * @param subFile path relative to the sdcard root
     */
    public final String buildPath(String subFile) {
        // With sdcardPath "/sd" and subFile "logs/a.txt" the result is "/sd/logs/a.txt"; subFile
        // is neither checked nor normalized.
        return new StringBuilder().append(StorageDirs.sdcardPath).append(File.separator).append(subFile).toString();
    }

    /**
     * Returns a stream set up for appending or truncating writes, creating the file first if
     * needed, or null when it cannot be created, found or opened; the caller must close the
     * returned stream.
     */
    public final DataOutputStream openOutputStream2(String fileName, boolean append) {
        DataOutputStream dataOutputStream = null;
        if (isScopedStorage) {

            // The short-circuit skips creation when the document already exists; the lookup below
            // runs in either case to obtain its URI.
            if (DocumentTreeFiles.isExistingFile(fileName) || DocumentTreeFiles.ensureFileExists(fileName)) {

                DocumentFile file = DocumentTreeFiles.findExistingFile(fileName);

                if (file != null && file.exists() && file.isFile()) {

                    try {
                        ContentResolver contentResolver = MyApp.getAppContext().getContentResolver();

                        OutputStream outputStream;
                        // "wa" appends to the existing content. "wt" truncates it first, so the
                        // new bytes replace the old content ("w" alone may keep an old tail).
                        if (append) outputStream = contentResolver.openOutputStream(file.getUri(), "wa");
                        else outputStream = contentResolver.openOutputStream(file.getUri(), "wt");

                        // A null from the resolver leaves the result null; unlike the java.io
                        // branch, this stream is not wrapped in a buffer.
                        if (outputStream != null) dataOutputStream = new DataOutputStream(outputStream);
                    } catch (FileNotFoundException e) {
                        // falls through and returns null
                    }
                }
            }
        } else {

            var fullName = buildPath(fileName);

            // createFileIfMissing also creates any missing parent directories before the file
            // itself.
            if (FileUtilsKt.isExistingFile(fullName) || FileUtilsKt.createFileIfMissing(fullName)) {

                try {
                    // The append flag gives the same append-or-truncate choice as the two modes on
                    // the other branch.
                    dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fullName, append)));
                } catch (FileNotFoundException e) {
                    // falls through and returns null
                }
            }
        }

        return dataOutputStream;
    }

    /**
     * Streams the file in 4096-byte chunks into a SHA-1 digest and converts it with
     * AppUtils.toHexString; returns an empty string when the file is missing or any step throws.
     */
    public final String sha1Of(String fileName) {

        if (isScopedStorage) {

            DocumentFile file = DocumentTreeFiles.findExistingFile(fileName);

            if (file != null && file.exists() && file.isFile()) {
                String sha1 = "";
                InputStream inputStream = null;

                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

                    ContentResolver contentResolver = MyApp.getAppContext().getContentResolver();

                    inputStream = contentResolver.openInputStream(file.getUri());

                    // If the resolver returns no stream, the empty string set above is returned
                    // from inside the try.
                    if (inputStream != null) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;

                        // Only bytesRead bytes of each read go into the digest, so a short final
                        // chunk does not pick up stale bytes from the previous read.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            messageDigest.update(buffer, 0, bytesRead);
                        }
                        inputStream.close();

                        byte[] digest = messageDigest.digest();
                        sha1 = AppUtils.toHexString(digest);
                    }

                    return sha1;

                } catch (Exception e) {
                    // falls through and returns an empty hash
                    Util.closeQuietly(inputStream);
                }
            }
        } else {

            var fullName = buildPath(fileName);

            if (!fullName.isEmpty()) {

                FileInputStream inputStream = null;
                String sha1 = "";

                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

                    var targetFile = new File(fullName);
                    // A missing file makes this constructor throw FileNotFoundException, which
                    // lands in the catch and yields the empty string.
                    inputStream = new FileInputStream(targetFile);

                    var buffer = new byte[4096];
                    var bytesRead = -1;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        messageDigest.update(buffer, 0, bytesRead);
                    }
                    inputStream.close();

                    byte[] digest = messageDigest.digest();
                    sha1 = AppUtils.toHexString(digest);

                    return sha1;

                } catch (Exception e) {
                    // falls through and returns an empty hash
                    Util.closeQuietly(inputStream);
                }
            }
        }

        return "";
    }

    /**
     * On the java.io branch a directory at the path counts as absent, since isFile must also hold.
     */
    public final boolean fileExists(String fileName) {
        if (isScopedStorage) {

            return DocumentTreeFiles.isExistingFile(fileName);
        } else {

            var fullName = buildPath(fileName);

            if (!StringsKt.isBlank(fullName)) {

                var file = new File(fullName);

                if (file.exists() && file.isFile()) {

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * True if the file already existed or was just created, false if creation failed.
     */
    public final boolean ensureFile(String fileName) {
        if (isScopedStorage) {

            return DocumentTreeFiles.ensureFileExists(fileName);
        } else {

            return FileUtilsKt.createFileIfMissing(buildPath(fileName));
        }
    }

}
