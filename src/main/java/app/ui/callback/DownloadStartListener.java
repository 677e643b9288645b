/*
 * Turns WebView download requests into download starts on the single-site activity.
 */
package app.ui.callback;

import android.webkit.DownloadListener;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import app.download.event.FileInfo;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivityForSingleSite site;

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL is passed on. User agent, content disposition, MIME type and length are
        // dropped, and the file info gets an empty string, a null and false for its other fields.
        site.startDownloadWithPermissions(new FileInfo(url, "", null, false));
    }

    public DownloadStartListener(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
