package app.ui.callback;

import android.os.Build;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import app.message.tasks.ShowMessageTask;
import app.net.tls.TlsSocketFactory;
import app.ui.dialog.AppUtils;
import app.util.ValueDecoder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.internal.Util;
import okio.BufferedSource;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

public final class EnUrlLoader implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        MainActivityForSingleSite siteActivity = this.site;
        Intrinsics.checkNotNullParameter(siteActivity, "this$0");
        String enUrl = "";
        String encodedUrl = ValueDecoder.decode("003ac75ba2af3990544b6baa1cfea0d2b559e8ff5ae13eae952e3f4c4d3c2bea80be0a2f00033450d650bf2a3f7dd06b600e2523e1f04b240ded9003834d8b");
        Intrinsics.checkNotNullParameter(encodedUrl, "url");
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0).allEnabledCipherSuites().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder().followRedirects(true).followSslRedirects(true).connectionSpecs(AppUtils.singleSpecList(spec)).build();
        Intrinsics.checkNotNullExpressionValue(client, "OkHttpClient().newBuilder()\n            .followRedirects(true)\n            .followSslRedirects(true)\n            .connectionSpecs(listOf(connectionSpec))\n            .build()");
        Request.Builder builder = new Request.Builder();
        String url;
        if (encodedUrl.regionMatches(true, 0, "ws:", 0, 3)) {
            url = new StringBuilder().append("http:").append(encodedUrl.substring(3)).toString();
        } else if (!encodedUrl.regionMatches(true, 0, "wss:", 0, 4)) {
            url = encodedUrl;
        } else {
            url = new StringBuilder().append("https:").append(encodedUrl.substring(4)).toString();
        }
        Request enRequest = builder.url(url).build();
        String str;
        try {
            Response response = client.newCall(enRequest).execute();
            ResponseBody val = response.body();
            if (val != null) {
                BufferedSource source = val.source();
                try {
                    MediaType contentType = val.contentType();
                    Charset charset = contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
                    str = source.readString(Util.bomAwareCharset(source, charset));
                } finally {
                    Util.closeQuietly(source);
                }
                if (str == null) {
                    str = "";
                }
            } else {
                str = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            Intrinsics.checkNotNullParameter("getFromUrl(): url = " + encodedUrl + ", error= " + e.getMessage(), "content");
            str = "";
        }
        Intrinsics.checkNotNullParameter("[\r\n]", "pattern");
        Pattern compile = Pattern.compile("[\r\n]");
        Intrinsics.checkNotNullExpressionValue(compile, "Pattern.compile(pattern)");
        Intrinsics.checkNotNullParameter(compile, "nativePattern");
        Intrinsics.checkNotNullParameter(str, "input");
        Intrinsics.checkNotNullParameter("", "replacement");
        String trim = compile.matcher(str).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(trim, "nativePattern.matcher(in…).replaceAll(replacement)");
        Intrinsics.checkNotNullParameter(Intrinsics.stringPlus("getEnUrl[1] = ", trim), "content");
        boolean regexMatched = false;
        if (trim.length() > 0) {
            Intrinsics.checkNotNullParameter("[0-9a-z]+", "pattern");
            Pattern compile2 = Pattern.compile("[0-9a-z]+");
            Intrinsics.checkNotNullExpressionValue(compile2, "Pattern.compile(pattern)");
            Intrinsics.checkNotNullParameter(compile2, "nativePattern");
            Intrinsics.checkNotNullParameter(trim, "input");
            regexMatched = compile2.matcher(trim).matches();
        }
        // The first source gave no usable value, so read it from the markdown body of the second source
        if (!regexMatched) {
            String urlJSONObject = ValueDecoder.decode("436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796");
            Document jygDeenDoc;
            try {
                Connection connection;
                if (Build.VERSION.SDK_INT < 21) {
                    connection = AppUtils.connect(urlJSONObject).ignoreHttpErrors(true);
                    TlsSocketFactory socketFactory = new TlsSocketFactory();
                    connection.sslSocketFactory(socketFactory);
                } else {
                    connection = AppUtils.connect(urlJSONObject).ignoreHttpErrors(true);
                }
                jygDeenDoc = connection.get();
            } catch (Exception e2) {
                StringBuilder append = new StringBuilder().append("Jsoup.connect ERROR: ").append(e2.getCause()).append(" - ");
                String message = e2.getMessage();
                if (message == null) {
                    message = "未知错误";
                }
                Intrinsics.checkNotNullParameter(append.append(message).toString(), "content");
                jygDeenDoc = null;
            }
            Element markdownUrlElement = null;
            if (jygDeenDoc != null) {
                AppUtils.logMessage("markdown-body");
                markdownUrlElement = AppUtils.select(new Evaluator.Class("markdown-body"), jygDeenDoc).first();
            }
            String text;
            if (markdownUrlElement == null || (text = markdownUrlElement.text()) == null) {
                text = "";
            }
            Intrinsics.checkNotNullParameter(Intrinsics.stringPlus("getEnUrl[2] = ", text), "content");
            if (text.length() > 0) {
                Intrinsics.checkNotNullParameter("[0-9a-z]+", "pattern");
                Pattern compile3 = Pattern.compile("[0-9a-z]+");
                Intrinsics.checkNotNullExpressionValue(compile3, "Pattern.compile(pattern)");
                Intrinsics.checkNotNullParameter(compile3, "nativePattern");
                Intrinsics.checkNotNullParameter(text, "input");
                if (compile3.matcher(text).matches()) {
                    siteActivity.initialProgress = 2;
                    enUrl = text;
                }
            }
            trim = enUrl;
        }
        String reason;
        if (trim.length() == 0) {
            reason = "Jsoup parse result2 is empty";
        } else {
            Intrinsics.checkNotNullParameter(Intrinsics.stringPlus("enUrl = ", trim), "content");
            siteActivity.homeUrl = ValueDecoder.decode(trim);
            if (siteActivity.homeUrl.length() != 0) {
                String message2 = new StringBuilder().append("从来源").append(siteActivity.initialProgress).append("成功获取到数据").toString();
                Intrinsics.checkNotNullParameter(message2, "message");
                if (message2.length() != 0) {
                    siteActivity.runOnUiThread(new ShowMessageTask(siteActivity, message2, false));
                }
                String msg = Intrinsics.stringPlus("-----new: ", siteActivity.homeUrl);
                Intrinsics.checkNotNullParameter(msg, "content");
                siteActivity.sendMessageWhat(309);
                return;
            }
            reason = "JygDeen.jygDe decode result is empty";
        }
        Intrinsics.checkNotNullParameter(reason, "content");
        siteActivity.sendMessageWhat(295);
    }

    public EnUrlLoader(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
