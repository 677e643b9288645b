/*
 * Base for download events: keeps the FileInfo given by each subclass and returns it from
 * getFileInfo.
 */
package app.download.event;

import android.os.Parcelable;

import androidx.annotation.NonNull;

public abstract class DownloadEvent implements Parcelable {
    
    public final FileInfo info;

    public DownloadEvent(FileInfo info) {
        this.info = info;
    }

    @NonNull
    public FileInfo getFileInfo() {
        return info;
    }

}
