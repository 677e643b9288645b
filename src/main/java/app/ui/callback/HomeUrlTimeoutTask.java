/*
 * Timer task for the single-site activity: when it fires, it cancels the activity's timeout timer
 * and then sends READ_TIMEOUT as a message.
 */
package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import java.util.TimerTask;

import static com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.READ_TIMEOUT;

public final class HomeUrlTimeoutTask extends TimerTask {

    public final MainActivityForSingleSite site;

    public HomeUrlTimeoutTask(MainActivityForSingleSite site) {this.site=site;}

    @Override
    public void run() {
        site.cancelTimeoutTimer();
        site.sendMessageWhat(READ_TIMEOUT);
    }
}
