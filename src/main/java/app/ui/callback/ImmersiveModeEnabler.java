/*
 * Switches the single-site activity's window to full screen by applying a fixed set of system UI
 * flags to its decor view. The video activity reuses the same flag set.
 */
package app.ui.callback;

import android.os.Build;
import android.view.View;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

public final class ImmersiveModeEnabler implements Runnable {
    public final MainActivityForSingleSite site;

    /** Hides the status and navigation bars and lays the content out behind them. */
    static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;

    @Override // java.lang.Runnable
    public final void run() {
        // SYSTEM_UI_FLAG_IMMERSIVE exists only from KitKat on, so older versions get the base
        // flags alone. Without it, any user interaction brings the navigation bar back.
        site.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0));
    }

    public ImmersiveModeEnabler(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
