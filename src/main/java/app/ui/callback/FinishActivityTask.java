/*
 * Wraps finish on the single-site activity in a Runnable, so it can be posted or scheduled instead
 * of called at once.
 */
package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

public final class FinishActivityTask implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        site.finish();
    }

    public FinishActivityTask(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
