package app.ui.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import app.util.NetworkUtils;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Dialog button handler that opens the system share chooser with the decoded link as the message
 * text.
 */
public final class ShareClickListener implements DialogInterface.OnClickListener {

    public final MainActivityWithFullScreenWebVideo video;

    public final String link;

    public ShareClickListener(MainActivityWithFullScreenWebVideo video, String link) {
        this.video = video;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = video;
        String data = link;
        Intrinsics.checkNotNullParameter(context, "this$0");
        Intrinsics.checkNotNullParameter(data, "$link");

        NetworkUtils instance = NetworkUtils.instance;
        Intrinsics.checkNotNullParameter(data, "data");
        // the link is Base64-encoded twice
        byte[] firstDecoded = Base64.decode(data, 0);
        Intrinsics.checkNotNullExpressionValue(firstDecoded, "decode(data, Base64.DEFAULT)");
        // The same charset is used for both byte-to-string steps.
        Charset charset = Charsets.UTF_8;
        byte[] secondDecoded = Base64.decode(new String(firstDecoded, charset), 0);
        Intrinsics.checkNotNullExpressionValue(secondDecoded, "decode(String(Base64.decode(data, Base64.DEFAULT)), Base64.DEFAULT)");
        String msgText = new String(secondDecoded, charset);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter("分享真相，分享美好未来！", "activityTitle");
        Intrinsics.checkNotNullParameter("真相就是希望，与亲友共享此刻吧！", "msgTitle");
        Intrinsics.checkNotNullParameter(msgText, "msgText");
        String subjectKey = Intent.EXTRA_SUBJECT;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra(subjectKey, "真相就是希望，与亲友共享此刻吧！");
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK lets the chooser start from a plain Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "分享真相，分享美好未来！"));
    }
}
