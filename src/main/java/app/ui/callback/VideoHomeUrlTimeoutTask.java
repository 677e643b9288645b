/*
 * Timer task for the full-screen video activity: when it fires, it calls cancelTimeout and then
 * posts READ_TIMEOUT through postMessageCode, the same channel HomeUrlFetcher reports on.
 */
package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import java.util.TimerTask;

import static com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.READ_TIMEOUT;

public final class VideoHomeUrlTimeoutTask extends TimerTask {

    public final   MainActivityWithFullScreenWebVideo  video;

    public VideoHomeUrlTimeoutTask(MainActivityWithFullScreenWebVideo mainVideo) {this.video=mainVideo;}

    @Override
    public void run() {
        video.cancelTimeout();
        video.postMessageCode(READ_TIMEOUT);
    }
}
