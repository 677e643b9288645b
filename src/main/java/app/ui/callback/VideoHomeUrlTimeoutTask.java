package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

/**
 * Timeout callback for the video activity's home URL check. It cancels the timeout first and then
 * posts 273 through postMessageCode rather than sendMessageWhat.
 */
public final class VideoHomeUrlTimeoutTask extends TimerTask {

    public final   MainActivityWithFullScreenWebVideo  video;

    public VideoHomeUrlTimeoutTask(MainActivityWithFullScreenWebVideo mainVideo) {this.video=mainVideo;}

    @Override
    public void run() {
        Intrinsics.checkNotNullParameter("[4] GUI_CHECK_HOME_URL_TIME_OUT_NOTIFY.....", "content");
		final MainActivityWithFullScreenWebVideo video = this.video;
        video.cancelTimeout();
        this.video.postMessageCode(273);

    }
}
