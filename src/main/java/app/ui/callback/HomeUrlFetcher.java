package app.ui.callback;

import android.os.Build;

import app.net.tls.TlsSocketFactory;
import app.ui.dialog.AppUtils;
import app.util.ValueDecoder;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import java.util.regex.Pattern;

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
        final int ZERO_INDEX = MainActivityWithFullScreenWebVideo.ZERO_INDEX;
        j.l.c.j_2.ʾ(this$0, "this$0");
        n.a.h.f element1 = null;

        try {
            n.a.f.c connection;

            // Below API 21 the request gets a TlsSocketFactory before it runs. API 21 and above
            // run the request as returned.
            if(Build.VERSION.SDK_INT < 21) {
                n.a.a request = AppUtils.connect(ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796"));

                TlsSocketFactory socketFactory = new TlsSocketFactory();

                connection = (n.a.f.c) request;

                // older platforms get their own socket factory on the request
                ((n.a.f.c.c_2) connection.ʻ).ˑ = socketFactory;
            }

            else {

                connection = (n.a.f.c) AppUtils.connect(ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796"));

            }

            element1 = connection.ʼ();
        }

        catch(Exception e) {

            final String message = e.getMessage();

            j.l.c.j_2.ʾ("Jsoup.connect ERROR: " + (message == null ? "未知错误" : message), "content");

        }

        n.a.h.h_2 element3 = null;

        if(element1 != null) {

            AppUtils.logSelector("markdown-body");

            final n.a.j.d.k_2 element = new n.a.j.d.k_2("markdown-body");

            element3 = AppUtils.select(element, element1).ʻ();

        }

        String text;

        // A missing element or null text counts as empty and also ends by posting 295.
        if(element3 == null || (text = element3.ˑˑ()) == null) {

            text = "";

        }

        if(text.length() != 0) {

            String pattern = "[0-9a-z]+";

            // matches() needs the whole text to fit. For example, "ab12" passes, while "Ab12" or
            // "ab 12" falls through to 295.
            Pattern nativePattern = Pattern.compile(pattern);

            if(nativePattern.matcher(text).matches()) {

                String enUrl = text;

                j.l.c.j_2.ʾ("enUrl = " + enUrl, "content");

                final String newHomeUrl = ValueDecoder.decode(enUrl);

                // A non-empty result is only logged, and the method returns without posting a
                // code.
                if(newHomeUrl.length() != 0) {

                    final String data = "-----new: " + newHomeUrl;

                    j.l.c.j_2.ʾ(data, "content");

                    return;

                }

                j.l.c.j_2.ʾ("JygDeen.jygDe decode result is empty", "content");

                video.postMessageCode(309); //309

                return;
            }
        }

        j.l.c.j_2.ʾ("Jsoup parse result2 is empty", "content");

        video.postMessageCode(295); //295
    }
}
