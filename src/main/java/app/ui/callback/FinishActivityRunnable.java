package app.ui.callback;

import android.app.Activity;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps finish() so closing the activity can be posted or scheduled instead of called inline.
 */
public final class FinishActivityRunnable implements Runnable {

    public final MainActivityWithFullScreenWebVideo activity;

    public FinishActivityRunnable(MainActivityWithFullScreenWebVideo activity1) {this.activity=activity1;}


    @Override
    public final void run() {
        Activity instance = activity;
        Intrinsics.checkNotNullParameter(instance, "this$0");
        instance.finish();
    }
}
