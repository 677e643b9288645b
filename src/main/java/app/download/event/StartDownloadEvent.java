/*
 * Wraps one FileInfo as a start event that can travel in a Parcel. Its parcel form is just the
 * FileInfo's fields, so CREATOR rebuilds the event from a FileInfo read back with
 * FileInfo.CREATOR.
 */
package app.download.event;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class StartDownloadEvent extends DownloadEvent {

    public static final Creator<StartDownloadEvent> CREATOR = new Creator<StartDownloadEvent>() {
        @Override
        public StartDownloadEvent createFromParcel(Parcel in) {
            return new StartDownloadEvent(FileInfo.CREATOR.createFromParcel(in));
        }

        @Override
        public StartDownloadEvent[] newArray(int size) {
            return new StartDownloadEvent[size];
        }
    };

    public final FileInfo fileInfo;

    public StartDownloadEvent(FileInfo fileInfo) {
        super(fileInfo);
        this.fileInfo = fileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The type check means a start event never equals another event type built from the same
        // FileInfo.
        if (!(o instanceof StartDownloadEvent)) return false;
        StartDownloadEvent other = (StartDownloadEvent) o;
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
        // Nothing else is written, matching CREATOR's single FileInfo read.
        info.writeToParcel(dest, flags);
    }

    @NonNull
    @Override
    public FileInfo getFileInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "StartDownloadEvent(fileInfo=" + info + ')';
    }

}
