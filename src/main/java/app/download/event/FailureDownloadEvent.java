/*
 * Carries a FileInfo plus an error text for a failed download and can travel in a Parcel.
 * writeToParcel puts the FileInfo fields first and the error string after them. CREATOR reads them
 * in that same order, so the two methods must change together.
 */
package app.download.event;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class FailureDownloadEvent extends DownloadEvent {

    public static final Creator<FailureDownloadEvent> CREATOR = new Creator<FailureDownloadEvent>() {
        @Override
        public FailureDownloadEvent createFromParcel(Parcel in) {
            FileInfo fileInfo = FileInfo.CREATOR.createFromParcel(in);
            // Read only after all FileInfo fields are consumed. Parcel strings may be null, so a
            // null errorInfo written out comes back as null.
            String errorInfo = in.readString();
            return new FailureDownloadEvent(fileInfo, errorInfo);
        }

        @Override
        public FailureDownloadEvent[] newArray(int size) {
            return new FailureDownloadEvent[size];
        }
    };

    public final FileInfo fileInfo;

    public final String errorInfo;

    public FailureDownloadEvent(FileInfo fileInfo, String errorInfo) {
        super(fileInfo);
        this.fileInfo = fileInfo;
        this.errorInfo = errorInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FailureDownloadEvent)) return false;
        FailureDownloadEvent other = (FailureDownloadEvent) o;
        // Both fields go through Objects.equals, so a null errorInfo equals only another null
        // errorInfo.
        if (!Objects.equals(fileInfo, other.fileInfo)) return false;
        return Objects.equals(errorInfo, other.errorInfo);
    }

    @Override
    public int hashCode() {
        int result = fileInfo.hashCode();
        // Combines both hashes with the usual multiplier of 31; a null errorInfo adds 0.
        result = 31 * result + Objects.hashCode(errorInfo);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        info.writeToParcel(dest, flags);
        // Must stay after the FileInfo write to match the read order in CREATOR.
        dest.writeString(errorInfo);
    }

    @NonNull
    @Override
    public FileInfo getFileInfo() {
        return info;
    }

    @Override
    public String toString() {
        // A null errorInfo prints as "null" through string concatenation.
        return "FailureDownloadEvent(fileInfo=" + info + ", errorInfo=" + errorInfo + ')';
    }

}
