/*
 * Dialog click handler that decodes the stored link and opens the system share chooser with it as
 * plain text, under a fixed subject and chooser title.
 */
package app.ui.callback;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class ShareClickListener implements DialogInterface.OnClickListener {

    public final MainActivityWithFullScreenWebVideo video;

    public final String link;

    public ShareClickListener(MainActivityWithFullScreenWebVideo video, String link) {
        this.video = video;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // the link is Base64-encoded twice
        byte[] firstDecoded = Base64.decode(link, Base64.DEFAULT);
        Charset charset = Charsets.UTF_8;
        // The bytes from the first decode are read as UTF-8 text and decoded again; input that is
        // not valid Base64 at either step makes Base64.decode throw IllegalArgumentException.
        byte[] secondDecoded = Base64.decode(new String(firstDecoded, charset), Base64.DEFAULT);
        String msgText = new String(secondDecoded, charset);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "真相就是希望，与亲友共享此刻吧！");
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // The button index i is not read, so every button wired to this listener shares the same
        // link.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        video.startActivity(Intent.createChooser(intent, "分享真相，分享美好未来！"));
    }
}
