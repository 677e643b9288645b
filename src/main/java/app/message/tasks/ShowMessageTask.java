/*
 * Holds an activity, a message and a persistence flag so that a toast can be posted later, for
 * example through runOnUiThread; run passes all three to AppUtils.showToast.
 */
package app.message.tasks;

import com.belneno.juyuange.notification.ui.base.BaseActivity;

import app.ui.dialog.AppUtils;

public final class ShowMessageTask implements Runnable {
    public final BaseActivity activity;
    public final String message;
    public final boolean persistent;

    @Override // java.lang.Runnable
    public final void run() {
        AppUtils.showToast(activity, message, persistent);
    }

    public ShowMessageTask(BaseActivity activity2, String message2, boolean persistent2) {
        this.activity = activity2;
        this.message = message2;
        this.persistent = persistent2;
    }
}
