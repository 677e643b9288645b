package app.ui.callback;

import android.os.Build;

import app.net.tls.TlsSocketFactory;
import app.ui.dialog.AppUtils;
import app.util.ValueDecoder;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

/**
 * Fetches a page and reads the text of the first "markdown-body" element. Text made only of
 * lowercase letters and digits is decoded into a new home URL. Every other outcome posts a message
 * code to the activity.
 */
@SuppressWarnings("ALL")
public final class HomeUrlFetcher implements Runnable {

    public final  MainActivityWithFullScreenWebVideo  video;

    public HomeUrlFetcher(MainActivityWithFullScreenWebVideo mainActivityWithFullScreenWebVideo) {this.video=mainActivityWithFullScreenWebVideo;}

    @Override
    public final void run() {
        final MainActivityWithFullScreenWebVideo this$0 = video;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Document element1 = null;

        try {
            Connection connection;

            // Below API 21 the request gets a TlsSocketFactory before it runs. API 21 and above
            // run the request as returned.
            if(Build.VERSION.SDK_INT < 21) {
                Connection request = AppUtils.connect(ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796"));

                TlsSocketFactory socketFactory = new TlsSocketFactory();

                connection = request;

                // older platforms get their own socket factory on the request
                connection.sslSocketFactory(socketFactory);
            }

            else {

                connection = AppUtils.connect(ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796"));

            }

            element1 = connection.get();
        }

        catch(Exception e) {

            final String message = e.getMessage();

            Intrinsics.checkNotNullParameter("Jsoup.connect ERROR: " + (message == null ? "未知错误" : message), "content");

        }

        Element element3 = null;

        if(element1 != null) {

            AppUtils.logMessage("markdown-body");

            final Evaluator.Class element = new Evaluator.Class("markdown-body");

            element3 = AppUtils.select(element, element1).first();

        }

        String text;

        // A missing element or null text counts as empty and also ends by posting 295.
        if(element3 == null || (text = element3.text()) == null) {

            text = "";

        }

        if(text.length() != 0) {

            String pattern = "[0-9a-z]+";

            // matches() needs the whole text to fit. For example, "ab12" passes, while "Ab12" or
            // "ab 12" falls through to 295.
            Pattern nativePattern = Pattern.compile(pattern);

            if(nativePattern.matcher(text).matches()) {

                String enUrl = text;

                Intrinsics.checkNotNullParameter("enUrl = " + enUrl, "content");

                final String newHomeUrl = ValueDecoder.decode(enUrl);

                // A non-empty result becomes the home URL, which 309 then loads, as EnUrlLoader
                // does.
                if(newHomeUrl.length() != 0) {

                    final String data = "-----new: " + newHomeUrl;

                    Intrinsics.checkNotNullParameter(data, "content");

                    video.homeUrl = newHomeUrl;

                    video.postMessageCode(309);

                    return;

                }

                Intrinsics.checkNotNullParameter("JygDeen.jygDe decode result is empty", "content");

                video.postMessageCode(309); //309

                return;
            }
        }

        Intrinsics.checkNotNullParameter("Jsoup parse result2 is empty", "content");

        video.postMessageCode(295); //295
    }
}
