package app.ui.callback;

import android.webkit.WebView;

import app.util.WebErrorPage;

import kotlin.jvm.internal.Intrinsics;

public final class WebErrorReportTask implements Runnable {
    public final WebView webView;
    public final int errorCode;
    public final String description;

    @Override // java.lang.Runnable
    public final void run() {
        WebView $webView = this.webView;
        int $errorCode = this.errorCode;
        String $description = this.description;
        Intrinsics.checkNotNullParameter($webView, "$webView");
        Intrinsics.checkNotNullParameter($description, "$description");
        WebErrorPage.loadErrorPage($webView, $errorCode, $description);
    }

    public WebErrorReportTask(WebView webView2, int $errorCode, String $description) {
        this.webView = webView2;
        this.errorCode = $errorCode;
        this.description = $description;
    }
}
