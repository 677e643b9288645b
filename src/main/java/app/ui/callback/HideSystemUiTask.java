package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

public final class HideSystemUiTask implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        site.getWindow().getDecorView().setSystemUiVisibility(1792);
    }

    public HideSystemUiTask(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
