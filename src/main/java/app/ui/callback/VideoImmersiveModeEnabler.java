package app.ui.callback;

import android.app.Activity;
import android.os.Build;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import kotlin.jvm.internal.Intrinsics;

public final class VideoImmersiveModeEnabler implements Runnable {
    public final MainActivityWithFullScreenWebVideo video;

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.video;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 3847 : 1799);
    }

    public VideoImmersiveModeEnabler(MainActivityWithFullScreenWebVideo videoActivity) {
        this.video = videoActivity;
    }
}
