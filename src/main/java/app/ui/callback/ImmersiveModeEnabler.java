package app.ui.callback;

import android.app.Activity;
import android.os.Build;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import kotlin.jvm.internal.Intrinsics;

public final class ImmersiveModeEnabler implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.site;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 3847 : 1799);
    }

    public ImmersiveModeEnabler(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
