/*
 * Forwards WebView download requests to the activity by wrapping only the URL in a FileInfo; the
 * user agent, content disposition, MIME type and length are not passed on.
 */
package app.ui.callback;

import android.webkit.DownloadListener;

import app.download.event.FileInfo;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

public final class DownloadStartListener2 implements DownloadListener {
    public final MainActivityWithFullScreenWebVideo video;

    public DownloadStartListener2(MainActivityWithFullScreenWebVideo video) {this.video=video;}

    @Override
    public final void onDownloadStart(
            String url,
            String userAgent,
            String contentDisposition,
            String mimetype,
            long contentLength
    ) {
        // The empty string, null and false fill the remaining FileInfo fields before the request
        // goes to startDownloadWithPermissions.
        FileInfo request = new FileInfo(url, "", null, false);
        video.startDownloadWithPermissions(request);
    }
}
