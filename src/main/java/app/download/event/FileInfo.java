/*
 * Describes one download: a remote URL, a local file path, an optional content Uri and an
 * auto-install flag, and carries them through a Parcel. writeToParcel and CREATOR share the fixed
 * order downUrl, filePath, uri, flag. copyFileInfo builds a new instance by mixing fields of an
 * existing one with passed values. equals and hashCode cover all four fields.
 */
package app.download.event;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * 下载文件信息
 */
public final class FileInfo implements Parcelable {

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order. The
            // flag travels as an int, 1 for true and 0 for false, and any nonzero value reads back
            // as true.
            return new FileInfo(in.readString(), in.readString(), in.readParcelable(FileInfo.class.getClassLoader()), in.readInt() != 0);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * 下载文件远程地址
     */
    @NonNull
    public final String downUrl;

    /**
     * 下载文件本地缓存地址
     */
    @NonNull
    public final String filePath;

    /**
     * 下载文件本地缓存 URI 地址
     */
    @Nullable
    public Uri uri;

    /**
     * 下载完成后是否自动弹出 APK 安装
     */
    public boolean autoInstallApk;

    /**
     * Always returns a new FileInfo. With copyType 0 fileInfo is never read, copyType 15 copies
     * every field, and bits above bit 3 have no effect.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static FileInfo copyFileInfo(FileInfo fileInfo, String downUrl, String filePath, Uri uri, boolean autoInstallApk, int copyType) {
        // Each copyType bit takes one field from fileInfo: bit 0 downUrl, bit 1 filePath, bit 2 uri,
        // bit 3 autoInstallApk, and unset bits keep the passed value. Example: copyType 5 takes
        // downUrl and uri from fileInfo.
        if ((copyType & (1 << 0)) != 0) downUrl = fileInfo.downUrl;
        if ((copyType & (1 << 1)) != 0) filePath = fileInfo.filePath;
        if ((copyType & (1 << 2)) != 0) uri = fileInfo.uri;
        if ((copyType & (1 << 3)) != 0) autoInstallApk = fileInfo.autoInstallApk;
        return new FileInfo(downUrl, filePath, uri, autoInstallApk);
    }

    public FileInfo(@NonNull String downUrl, @NonNull String filePath, @Nullable Uri uri, boolean autoInstallApk) {
        this.downUrl = downUrl;
        this.filePath = filePath;
        this.uri = uri;
        this.autoInstallApk = autoInstallApk;
    }

    public FileInfo() {
        this("", "", null, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downUrl);
        dest.writeString(filePath);
        // The Uri is written as a Parcelable, so a null uri is written too and CREATOR reads it
        // back as null.
        dest.writeParcelable(uri, flags);
        dest.writeInt(autoInstallApk ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileInfo)) return false;
        FileInfo fileInfo = (FileInfo) o;
        if (!Objects.equals(downUrl, fileInfo.downUrl)) return false;
        if (!Objects.equals(filePath, fileInfo.filePath)) return false;
        if (!Objects.equals(uri, fileInfo.uri)) return false;
        return autoInstallApk == fileInfo.autoInstallApk;
    }

    /**
     * uri and autoInstallApk are not final and feed this hash, so changing them while the object
     * sits in a hash-based collection makes it unfindable there. A null uri adds 0 and the flag
     * adds 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = downUrl.hashCode();
        result = 31 * result + filePath.hashCode();
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (autoInstallApk ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FileInfo(downUrl=" + downUrl
                + ", filePath=" + filePath
                + ", uri=" + uri
                + ", autoInstallApk=" + autoInstallApk
                + ')';
    }
}
