/*
 * Wraps one FileInfo as a pause event that can travel in a Parcel. The parcel holds only the
 * FileInfo fields, and CREATOR turns them back into a FileInfo before building the event.
 */
package app.download.event;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class PauseDownloadEvent extends DownloadEvent {

    public static final Creator<PauseDownloadEvent> CREATOR = new Creator<PauseDownloadEvent>() {
        @Override
        public PauseDownloadEvent createFromParcel(Parcel in) {
            return new PauseDownloadEvent(FileInfo.CREATOR.createFromParcel(in));
        }

        @Override
        public PauseDownloadEvent[] newArray(int size) {
            return new PauseDownloadEvent[size];
        }
    };

    public final FileInfo fileInfo;

    public PauseDownloadEvent(FileInfo fileInfo) {
        super(fileInfo);
        this.fileInfo = fileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the type check, a pause event never equals a start, resume or cancel event
        // for the same FileInfo.
        if (!(o instanceof PauseDownloadEvent)) return false;
        PauseDownloadEvent other = (PauseDownloadEvent) o;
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
        return "PauseDownloadEvent(fileInfo=" + info + ')';
    }

}
