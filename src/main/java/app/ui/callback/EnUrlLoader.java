/*
 * Finds the home URL for the single-site activity. It first fetches an encoded token with OkHttp.
 * If that token fails the check, it scrapes a markdown-body element from a second source with
 * jsoup. It decodes the accepted token into homeUrl and then sends READ_HOME_URL_FINISHED or
 * DATA_LOAD_FAILED. Both network calls block, so run belongs on a background thread, and the
 * success toast is posted back through runOnUiThread.
 */
package app.ui.callback;

import android.os.Build;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import app.message.tasks.ShowMessageTask;
import app.net.tls.TlsSocketFactory;
import app.ui.dialog.AppUtils;
import app.util.ValueDecoder;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

import static com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.DATA_LOAD_FAILED;
import static com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.READ_HOME_URL_FINISHED;

public final class EnUrlLoader implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        MainActivityForSingleSite siteActivity = this.site;
        String enUrl = "";
        String encodedUrl = ValueDecoder.decode("003ac75ba2af3990544b6baa1cfea0d2b559e8ff5ae13eae952e3f4c4d3c2bea80be0a2f00033450d650bf2a3f7dd06b600e2523e1f04b240ded9003834d8b");
        // Starts from MODERN_TLS but allows TLS 1.0 through 1.2 and all enabled cipher suites, so
        // the client can also reach older servers.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0).allEnabledCipherSuites().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // Redirects are followed, including switches between HTTP and HTTPS, and the custom spec
        // is the only connection spec the client offers.
        OkHttpClient client = okHttpClient.newBuilder().followRedirects(true).followSslRedirects(true).connectionSpecs(AppUtils.singleSpecList(spec)).build();
        Request enRequest = new Request.Builder().url(encodedUrl).build();
        String str;
        try {
            // A null body or any IOException leaves str empty, which always leads to the fallback
            // source.
            Response response = client.newCall(enRequest).execute();
            ResponseBody body = response.body();
            if (body != null) {
                str = body.string();
            } else {
                str = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            str = "";
        }
        // Line breaks are removed before the check, so a token that ends in a newline still
        // passes.
        Pattern compile = Pattern.compile("[\r\n]");
        String trim = compile.matcher(str).replaceAll("");
        boolean regexMatched = false;
        if (trim.length() > 0) {
            // The whole text must be digits and lowercase letters only. For example, "ab12\n"
            // becomes "ab12" and passes, while "AB12" or "ab-12" fails and sends control to the
            // second source.
            Pattern compile2 = Pattern.compile("[0-9a-z]+");
            regexMatched = compile2.matcher(trim).matches();
        }
        // The first source gave no usable value, so read it from the markdown body of the second source
        if (!regexMatched) {
            String sourceUrl = ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796");
            Document document;
            try {
                Connection connection;
                // Before Lollipop the connection is given a TlsSocketFactory; later versions keep
                // the default. With ignoreHttpErrors, error status pages are still parsed instead
                // of throwing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    connection = AppUtils.connect(sourceUrl).ignoreHttpErrors(true);
                    TlsSocketFactory socketFactory = new TlsSocketFactory();
                    connection.sslSocketFactory(socketFactory);
                } else {
                    connection = AppUtils.connect(sourceUrl).ignoreHttpErrors(true);
                }
                document = connection.get();
            } catch (Exception e2) {
                document = null;
            }
            Element markdownUrlElement = null;
            if (document != null) {
                AppUtils.logMessage("markdown-body");
                markdownUrlElement = AppUtils.select(new Evaluator.Class("markdown-body"), document).first();
            }
            String text;
            if (markdownUrlElement == null || (text = markdownUrlElement.text()) == null) {
                text = "";
            }
            if (text.length() > 0) {
                Pattern compile3 = Pattern.compile("[0-9a-z]+");
                if (compile3.matcher(text).matches()) {
                    // sourceNumber is set only here. When the first source succeeds, it keeps
                    // whatever value the activity already had.
                    siteActivity.sourceNumber = 2;
                    enUrl = text;
                }
            }
            // trim is replaced even when the second source fails, so an empty enUrl goes on to
            // DATA_LOAD_FAILED.
            trim = enUrl;
        }
        if (trim.length() != 0) {
            // A token that decodes to an empty string is also treated as a failure.
            siteActivity.homeUrl = ValueDecoder.decode(trim);
            if (siteActivity.homeUrl.length() != 0) {
                String message = "从来源" + siteActivity.sourceNumber + "成功获取到数据";
                siteActivity.runOnUiThread(new ShowMessageTask(siteActivity, message, false));
                // The return skips the failure message below.
                siteActivity.sendMessageWhat(READ_HOME_URL_FINISHED);
                return;
            }
        }
        siteActivity.sendMessageWhat(DATA_LOAD_FAILED);
    }

    public EnUrlLoader(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
