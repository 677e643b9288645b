/*
 * Wraps one FileInfo as a resume event that can travel in a Parcel. Only the FileInfo fields are
 * written, so CREATOR reads a FileInfo and wraps it again.
 */
package app.download.event;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ResumeDownloadEvent extends DownloadEvent {

    public static final Creator<ResumeDownloadEvent> CREATOR = new Creator<ResumeDownloadEvent>() {
        @Override
        public ResumeDownloadEvent createFromParcel(Parcel in) {
            return new ResumeDownloadEvent(FileInfo.CREATOR.createFromParcel(in));
        }

        @Override
        public ResumeDownloadEvent[] newArray(int size) {
            return new ResumeDownloadEvent[size];
        }
    };

    public final FileInfo fileInfo;

    public ResumeDownloadEvent(FileInfo fileInfo) {
        super(fileInfo);
        this.fileInfo = fileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The type check keeps a resume event from equalling another event type that holds the
        // same FileInfo.
        if (!(o instanceof ResumeDownloadEvent)) return false;
        ResumeDownloadEvent other = (ResumeDownloadEvent) o;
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
        return "ResumeDownloadEvent(fileInfo=" + info + ')';
    }

}
