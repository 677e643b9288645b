package app.ui.callback;

import android.os.Build;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

public final class ImmersiveModeEnabler implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        site.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 3847 : 1799);
    }

    public ImmersiveModeEnabler(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
