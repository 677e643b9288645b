/*
 * A Runnable that resets the activity's system UI flags to the three layout flags.
 * setSystemUiVisibility replaces the whole flag set, so any earlier hide flags are dropped and the
 * bars reappear, while content keeps its full-screen layout.
 */
package app.ui.callback;

import android.view.View;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

public final class ShowSystemUiTask implements Runnable {
    public final MainActivityForSingleSite site;

    @Override // java.lang.Runnable
    public final void run() {
        site.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    public ShowSystemUiTask(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
