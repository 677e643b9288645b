package app.ui.callback;

import android.os.Build;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

public final class VideoImmersiveModeEnabler implements Runnable {
    public final MainActivityWithFullScreenWebVideo video;

    @Override // java.lang.Runnable
    public final void run() {
        video.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 3847 : 1799);
    }

    public VideoImmersiveModeEnabler(MainActivityWithFullScreenWebVideo videoActivity) {
        this.video = videoActivity;
    }
}
