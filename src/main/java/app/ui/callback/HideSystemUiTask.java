package app.ui.callback;

import android.app.Activity;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import kotlin.jvm.internal.Intrinsics;

public final class HideSystemUiTask implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.site;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.getWindow().getDecorView().setSystemUiVisibility(1792);
    }

    public HideSystemUiTask(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
