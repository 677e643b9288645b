/*
 * Stores a WebView, an error code and a description so that WebErrorPage.loadErrorPage can show
 * the error page when this Runnable runs, instead of at once.
 */
package app.ui.callback;

import android.webkit.WebView;

import app.util.WebErrorPage;

public final class WebErrorReportTask implements Runnable {
    public final WebView webView;
    public final int errorCode;
    public final String description;

    @Override // java.lang.Runnable
    public final void run() {
        WebErrorPage.loadErrorPage(webView, errorCode, description);
    }

    public WebErrorReportTask(WebView webView, int errorCode, String description) {
        this.webView = webView;
        this.errorCode = errorCode;
        this.description = description;
    }
}
