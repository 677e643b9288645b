/*
 * Marks a finished download, carrying its FileInfo and the total size through a Parcel. The parcel
 * holds the FileInfo fields followed by one long. CREATOR reads them in that order, so
 * writeToParcel and CREATOR must change together.
 */
package app.download.event;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class SuccessDownloadEvent extends DownloadEvent {

    public static final Creator<SuccessDownloadEvent> CREATOR = new Creator<SuccessDownloadEvent>() {
        @Override
        public SuccessDownloadEvent createFromParcel(Parcel in) {
            // The FileInfo read comes first in the argument list, so the long is read only after
            // every FileInfo field.
            return new SuccessDownloadEvent(FileInfo.CREATOR.createFromParcel(in), in.readLong());
        }

        @Override
        public SuccessDownloadEvent[] newArray(int size) {
            return new SuccessDownloadEvent[size];
        }
    };

    public final FileInfo fileInfo;

    /** 总下载量 */
    public final long totalSize;

    public SuccessDownloadEvent(FileInfo fileInfo, long totalSize) {
        super(fileInfo);
        this.fileInfo = fileInfo;
        this.totalSize = totalSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SuccessDownloadEvent)) return false;
        SuccessDownloadEvent other = (SuccessDownloadEvent) o;
        if (!Objects.equals(fileInfo, other.fileInfo)) return false;
        // Two events for the same file with different totals are not equal.
        return totalSize == other.totalSize;
    }

    @Override
    public int hashCode() {
        int result = fileInfo.hashCode();
        // Mixes in the size with Long.hashCode, which folds its high and low 32 bits; for
        // totalSize 5 it adds 5 after multiplying the FileInfo hash by 31.
        result = 31 * result + Long.hashCode(totalSize);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        info.writeToParcel(dest, flags);
        // Must stay after the FileInfo write to match CREATOR.
        dest.writeLong(totalSize);
    }

    @NonNull
    @Override
    public FileInfo getFileInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "SuccessDownloadEvent(fileInfo=" + info + ", totalSize=" + totalSize + ')';
    }

}
