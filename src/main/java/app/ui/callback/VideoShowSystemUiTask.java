/*
 * Does the same for the web-video activity that ShowSystemUiTask does for the single-site one.
 * Because setSystemUiVisibility replaces the whole flag set, running it drops any hide flags set
 * earlier, and content keeps its stable full-screen layout.
 */
package app.ui.callback;

import android.view.View;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

public final class VideoShowSystemUiTask implements Runnable {

    public final MainActivityWithFullScreenWebVideo activity;

    public VideoShowSystemUiTask(MainActivityWithFullScreenWebVideo activity) {this.activity = activity;}

    @Override
    public final void run() {
        // These flags lay content out behind the status and navigation bars but don't hide them,
        // since no hide flag is set.
        activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		);
    }
}
