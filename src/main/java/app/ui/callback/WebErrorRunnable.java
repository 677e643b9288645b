/*
 * Runnable that holds a WebView, an error code and a description and, when run, passes them to
 * WebErrorPage.loadErrorPage, so showing the error page can be deferred or posted.
 */
package app.ui.callback;

import android.webkit.WebView;

import app.util.WebErrorPage;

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
        WebErrorPage.loadErrorPage(webView, errorCode, description);
    }
}
