/*
 * Downloads a page, reads the text of its first element with class markdown-body and, if that text
 * is only lowercase letters and digits, decodes it with ValueDecoder into a new home URL for the
 * activity. The result reaches the activity only through postMessageCode: READ_HOME_URL_FINISHED
 * when the text passes the pattern, and DATA_LOAD_FAILED otherwise, including after any network or
 * parse exception.
 */
package app.ui.callback;

import android.os.Build;

import app.net.tls.TlsSocketFactory;
import app.ui.dialog.AppUtils;
import app.util.ValueDecoder;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

import static com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.DATA_LOAD_FAILED;
import static com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.READ_HOME_URL_FINISHED;

@SuppressWarnings("ALL")
public final class HomeUrlFetcher implements Runnable {

    public final  MainActivityWithFullScreenWebVideo  video;

    public HomeUrlFetcher(MainActivityWithFullScreenWebVideo mainActivityWithFullScreenWebVideo) {this.video=mainActivityWithFullScreenWebVideo;}

    @Override
    public final void run() {
        Document document = null;

        try {
            Connection connection;

            // Below Lollipop the request also gets a TlsSocketFactory; both branches connect to
            // the same decoded address.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                connection = AppUtils.connect(ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796"));

                TlsSocketFactory socketFactory = new TlsSocketFactory();

                // older platforms get their own socket factory on the request
                connection.sslSocketFactory(socketFactory);
            }

            else {

                connection = AppUtils.connect(ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796"));

            }

            // get() runs the request and blocks until the page is parsed; any exception leaves
            // document null.
            document = connection.get();
        }

        catch(Exception e) {
            // no page: the text stays empty and DATA_LOAD_FAILED is posted below
        }

        Element markdownElement = null;

        if(document != null) {

            AppUtils.logMessage("markdown-body");

            final Evaluator.Class evaluator = new Evaluator.Class("markdown-body");

            markdownElement = AppUtils.select(evaluator, document).first();

        }

        String text;

        // A missing element and null text both become the empty string, which then fails the
        // length check.
        if(markdownElement == null || (text = markdownElement.text()) == null) {

            text = "";

        }

        if(text.length() != 0) {

            String pattern = "[0-9a-z]+";

            Pattern nativePattern = Pattern.compile(pattern);

            // matches() requires the whole text to fit the pattern, so "a1b2" passes, while "A1"
            // or "a1 b2" fall through to DATA_LOAD_FAILED.
            if(nativePattern.matcher(text).matches()) {

                final String newHomeUrl = ValueDecoder.decode(text);

                // A non-empty result becomes the home URL, which 309 then loads, as EnUrlLoader
                // does.
                if(newHomeUrl.length() != 0) {

                    video.homeUrl = newHomeUrl;

                    video.postMessageCode(READ_HOME_URL_FINISHED);

                    return;

                }

                // An empty decode still reports READ_HOME_URL_FINISHED but leaves homeUrl
                // unchanged.
                video.postMessageCode(READ_HOME_URL_FINISHED);

                return;
            }
        }

        video.postMessageCode(DATA_LOAD_FAILED);
    }
}
