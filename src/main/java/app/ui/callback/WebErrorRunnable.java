package app.ui.callback;

import android.webkit.WebView;

import app.util.WebErrorPage;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the failing WebView, error code and description, so the error page can be loaded when the
 * runnable runs rather than immediately.
 */
public final class WebErrorRunnable implements Runnable {
    public final WebView webView;
    public final int errorCode;
    public final String description;

    public WebErrorRunnable(WebView webView, int error,String description) {
        this.webView = webView;
        this.errorCode = error;
        this.description = description;
    }

    @Override
    public final void run() {
        WebView source = webView;
        int error = errorCode;
        String description = this.description;
        Intrinsics.checkNotNullParameter(source, "$webView");
        Intrinsics.checkNotNullParameter(description, "$description");
        WebErrorPage.loadErrorPage(source, error, description);
    }
}
