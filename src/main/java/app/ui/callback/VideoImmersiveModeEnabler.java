/*
 * Applies the same full-screen system UI flags as ImmersiveModeEnabler to the video activity's
 * window. SYSTEM_UI_FLAG_IMMERSIVE is added only on KitKat and later, where that flag exists.
 */
package app.ui.callback;

import android.os.Build;
import android.view.View;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

public final class VideoImmersiveModeEnabler implements Runnable {
    public final MainActivityWithFullScreenWebVideo video;

    @Override // java.lang.Runnable
    public final void run() {
        video.getWindow().getDecorView().setSystemUiVisibility(ImmersiveModeEnabler.FULLSCREEN_FLAGS
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0));
    }

    public VideoImmersiveModeEnabler(MainActivityWithFullScreenWebVideo videoActivity) {
        this.video = videoActivity;
    }
}
