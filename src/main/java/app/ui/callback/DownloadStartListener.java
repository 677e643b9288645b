package app.ui.callback;

import android.webkit.DownloadListener;

import com.belneno.juyuange.notification.ui.base.BaseActivity;
import com.belneno.juyuange.ui.MainActivityForSingleSite;

import app.download.event.FileInfo;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivityForSingleSite site;

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        BaseActivity siteActivity = this.site;
        Intrinsics.checkNotNullParameter(siteActivity, "this$0");
        Intrinsics.checkNotNullExpressionValue(url, "url");
        siteActivity.startDownloadWithPermissions(new FileInfo(url, "", null, false));
    }

    public DownloadStartListener(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
