package app.message.tasks;

import com.belneno.juyuange.notification.ui.base.BaseActivity;

import app.ui.dialog.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ShowMessageTask implements Runnable {
    public final BaseActivity activity;
    public final String message;
    public final boolean persistent;

    @Override // java.lang.Runnable
    public final void run() {
        BaseActivity baseActivity = this.activity;
        String message2 = this.message;
        boolean persistent2 = this.persistent;
        Intrinsics.checkNotNullParameter(baseActivity, "this$0");
        Intrinsics.checkNotNullParameter(message2, "$message");
        AppUtils.showToast(baseActivity, message2, persistent2);
    }

    public ShowMessageTask(BaseActivity activity2, String message2, boolean persistent2) {
        this.activity = activity2;
        this.message = message2;
        this.persistent = persistent2;
    }
}
