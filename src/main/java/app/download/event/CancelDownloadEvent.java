/*
 * Wraps one FileInfo as a cancel event that can travel in a Parcel. Its parcel form is exactly the
 * FileInfo's own fields, so CREATOR rebuilds the event by reading a FileInfo back with
 * FileInfo.CREATOR.
 */
package app.download.event;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class CancelDownloadEvent extends DownloadEvent {
    
    public static final Creator<CancelDownloadEvent> CREATOR = new Creator<CancelDownloadEvent>() {
        @Override
        public CancelDownloadEvent createFromParcel(Parcel in) {
            return new CancelDownloadEvent(FileInfo.CREATOR.createFromParcel(in));
        }

        @Override
        public CancelDownloadEvent[] newArray(int size) {
            return new CancelDownloadEvent[size];
        }
    };

    public final FileInfo fileInfo;

    public CancelDownloadEvent(FileInfo fileInfo) {
        super(fileInfo);
        this.fileInfo = fileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The type check means a CancelDownloadEvent never equals another event type that holds
        // the same FileInfo.
        if (!(o instanceof CancelDownloadEvent)) return false;
        CancelDownloadEvent other = (CancelDownloadEvent) o;
        return Objects.equals(fileInfo, other.fileInfo);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which compares only fileInfo; fileInfo must be non-null here.
        return fileInfo.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond the FileInfo, which is why CREATOR reads only a FileInfo.
        info.writeToParcel(dest, flags);
    }

    @NonNull
    @Override
    public FileInfo getFileInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "CancelDownloadEvent(fileInfo=" + info + ')';
    }

}
