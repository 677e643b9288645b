/*
 * Reloads the single-site WebView's HTML with the current site's host masked, but only if that
 * host appears in the HTML. It checks the host of the original URL first, then the host of the
 * current URL. If neither host appears, nothing is reloaded. WebView getters are used, so run
 * belongs on the UI thread after binding is set.
 */
package app.ui.callback;

import android.net.Uri;

import com.belneno.juyuange.databinding.AppBarMainWithFullscreenWebVideoBinding;
import com.belneno.juyuange.ui.MainActivityForSingleSite;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ErrorPageCheckTask implements Runnable {
    public final MainActivityForSingleSite site;
    public final String html;

    @Override // java.lang.Runnable
    public final void run() {
        MainActivityForSingleSite siteActivity = this.site;
        String raw = this.html;
        AppBarMainWithFullscreenWebVideoBinding appBarMainWithFullscreenWebVideoBinding = siteActivity.binding;
        // binding is a late-initialized property. Reaching it before it is set throws
        // UninitializedPropertyAccessException, not a NullPointerException.
        if (appBarMainWithFullscreenWebVideoBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        String str = appBarMainWithFullscreenWebVideoBinding.content.webView.getOriginalUrl();
        String str5 = "";
        if (str == null) {
            str = "";
        }
        // When the URL has no host, as with "about:blank", the whole URL string is kept and
        // searched for instead.
        String host = Uri.parse(str).getHost();
        if (host != null) {
            str = host;
        }
        String str4;
        // The search ignores case, so "Example.COM" in the HTML matches the host "example.com". An
        // empty search term is skipped, because every string would contain it.
        if (str.length() > 0 && StringsKt.contains(raw, str, true)) {
            str4 = siteActivity.maskHtmlText(raw, str);
        } else {
            AppBarMainWithFullscreenWebVideoBinding appBarMainWithFullscreenWebVideoBinding2 = siteActivity.binding;
            if (appBarMainWithFullscreenWebVideoBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            String url = appBarMainWithFullscreenWebVideoBinding2.content.webView.getUrl();
            if (url != null) {
                str5 = url;
            }
            String host2 = Uri.parse(str5).getHost();
            if (host2 != null) {
                str5 = host2;
            }
            // If the current URL's host is also empty or absent from the HTML, the task returns
            // and the page is left as it is.
            if (str5.length() == 0 || !StringsKt.contains(raw, str5, true)) {
                return;
            }
            str4 = siteActivity.maskHtmlText(raw, str5);
        }
        siteActivity.loadHtmlData(str4);
    }

    public ErrorPageCheckTask(MainActivityForSingleSite siteActivity, String raw) {
        this.site = siteActivity;
        this.html = raw;
    }
}
