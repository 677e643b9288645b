package app.ui.callback;

import android.app.Activity;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import kotlin.jvm.internal.Intrinsics;

public final class FinishActivityTask implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        Activity mainActivityForSingleSite = this.site;
        Intrinsics.checkNotNullParameter(mainActivityForSingleSite, "this$0");
        mainActivityForSingleSite.finish();
    }

    public FinishActivityTask(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
