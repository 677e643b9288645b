/*
 * Builds a small UTF-8 HTML page from the error code and the description, then loads it into the
 * WebView in place of the page that failed.
 */
package app.util;

import android.webkit.WebView;

/**
 * The page shown in place of one that failed to load. Its title, "网络错误1", is what
 * goBackSkippingError looks for in the history.
 */
public final class WebErrorPage {

    public static void loadErrorPage(WebView webView, int errorCode, String description) {
        String html = "<html><head><meta charset=\"utf-8\"><title>网络错误1</title></head><body>"
                + "<h3>网页无法打开</h3><p>错误代码：" + errorCode + "</p><p>" + description + "</p></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
