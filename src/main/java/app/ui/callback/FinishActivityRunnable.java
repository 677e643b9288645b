/*
 * Runnable that finishes the given activity when run, so closing it can be posted or scheduled as
 * a task.
 */
package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

public final class FinishActivityRunnable implements Runnable {

    public final MainActivityWithFullScreenWebVideo activity;

    public FinishActivityRunnable(MainActivityWithFullScreenWebVideo activity1) {this.activity=activity1;}

    @Override
    public final void run() {
        activity.finish();
    }
}
