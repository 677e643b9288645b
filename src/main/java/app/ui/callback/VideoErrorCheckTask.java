/*
 * Rebuilds an error page shown in the full-screen video activity's WebView so that the site's host
 * name is masked. The host of the WebView's original URL is tried first and the host of its
 * current URL second. The first host found in the HTML, ignoring case, goes to maskErrorHtml, and
 * the result is loaded back. If neither host is found, the page stays as it is.
 */
package app.ui.callback;

import android.net.Uri;

import com.belneno.juyuange.databinding.ActivityMainWithFullscreenWebVideoBinding;
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VideoErrorCheckTask implements Runnable {
    public final MainActivityWithFullScreenWebVideo video;
    public final String html;

    @Override // java.lang.Runnable
    public final void run() {
        MainActivityWithFullScreenWebVideo videoActivity = this.video;
        String raw = this.html;
        ActivityMainWithFullscreenWebVideoBinding activityMainWithFullscreenWebVideoBinding = videoActivity.binding;
        // Reading the late-initialized binding before it is assigned throws
        // UninitializedPropertyAccessException instead of continuing with a null view.
        if (activityMainWithFullscreenWebVideoBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        String str = activityMainWithFullscreenWebVideoBinding.appBar.content.webView.getOriginalUrl();
        String str5 = "";
        if (str == null) {
            str = "";
        }
        // A URL without a host keeps its full text as the search term. A null original URL becomes
        // empty and goes straight to the current-URL check.
        String host = Uri.parse(str).getHost();
        if (host != null) {
            str = host;
        }
        String str4;
        // An empty host is never searched for, since every string would contain it and the whole
        // page would be masked around nothing.
        if (str.length() > 0 && StringsKt.contains(raw, str, true)) {
            str4 = videoActivity.maskErrorHtml(raw, str);
        } else {
            ActivityMainWithFullscreenWebVideoBinding activityMainWithFullscreenWebVideoBinding2 = videoActivity.binding;
            if (activityMainWithFullscreenWebVideoBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            String url = activityMainWithFullscreenWebVideoBinding2.appBar.content.webView.getUrl();
            if (url != null) {
                str5 = url;
            }
            String host2 = Uri.parse(str5).getHost();
            if (host2 != null) {
                str5 = host2;
            }
            // The early return leaves the page unchanged when the current URL's host is also
            // missing from the HTML.
            if (str5.length() == 0 || !StringsKt.contains(raw, str5, true)) {
                return;
            }
            str4 = videoActivity.maskErrorHtml(raw, str5);
        }
        videoActivity.loadHtmlData(str4);
    }

    public VideoErrorCheckTask(MainActivityWithFullScreenWebVideo videoActivity, String raw) {
        this.video = videoActivity;
        this.html = raw;
    }
}
