/*
 * Reports download progress through a Parcel: a FileInfo plus four long values for the amount
 * downloaded, the total amount, the elapsed time and the speed. The parcel holds the FileInfo
 * fields and then the longs in the order downSize, totalSize, timeUsed, speed. That is also the
 * constructor's parameter order, which CREATOR relies on.
 */
package app.download.event;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ProgressDownloadEvent extends DownloadEvent {

    public static final Creator<ProgressDownloadEvent> CREATOR = new Creator<ProgressDownloadEvent>() {
        @Override
        public ProgressDownloadEvent createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so each readLong fills the parameter at the
            // same position as its write. Reordering the parameters or the writes would silently
            // swap values.
            return new ProgressDownloadEvent(
                    FileInfo.CREATOR.createFromParcel(in),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong()
            );
        }

        @Override
        public ProgressDownloadEvent[] newArray(int size) {
            return new ProgressDownloadEvent[size];
        }
    };

    public final FileInfo fileInfo;

    /**
     * 当前下载进度
     */
    public final long downSize;

    /**
     * 总下载量
     */
    public final long totalSize;

    /**
     * 已耗时
     */
    public final long timeUsed;

    /**
     * 网速
     */
    public final long speed;

    public ProgressDownloadEvent(FileInfo fileInfo, long downSize, long totalSize, long timeUsed, long speed) {
        super(fileInfo);
        this.fileInfo = fileInfo;
        this.downSize = downSize;
        this.totalSize = totalSize;
        this.timeUsed = timeUsed;
        this.speed = speed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProgressDownloadEvent)) return false;
        ProgressDownloadEvent other = (ProgressDownloadEvent) o;
        // Every field must match, so two snapshots of the same file at different progress are not
        // equal.
        if (!Objects.equals(fileInfo, other.fileInfo)) return false;
        if (downSize != other.downSize) return false;
        if (totalSize != other.totalSize) return false;
        if (timeUsed != other.timeUsed) return false;
        return speed == other.speed;
    }

    @Override
    public int hashCode() {
        int result = fileInfo.hashCode();
        // Long.hashCode folds the 64 bits as (int)(v ^ (v >>> 32)); for downSize 5 that gives 5.
        // Each step multiplies the running result by 31 before adding.
        result = 31 * result + Long.hashCode(downSize);
        result = 31 * result + Long.hashCode(totalSize);
        result = 31 * result + Long.hashCode(timeUsed);
        result = 31 * result + Long.hashCode(speed);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must stay FileInfo, downSize, totalSize, timeUsed, speed to match CREATOR.
        info.writeToParcel(dest, flags);
        dest.writeLong(downSize);
        dest.writeLong(totalSize);
        dest.writeLong(timeUsed);
        dest.writeLong(speed);
    }

    @NonNull
    @Override
    public FileInfo getFileInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "ProgressDownloadEvent(fileInfo=" + info
                + ", downSize=" + downSize
                + ", totalSize=" + totalSize
                + ", timeUsed=" + timeUsed
                + ", speed=" + speed
                + ')';
    }

}
