/*
 * Forwards tooltip and content-description updates to a SupportMenuItem and hands back the
 * MenuItem its setter returns. This lets callers chain calls.
 */
package app.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

/**
 * Helper class for MenuItem operations.
 */
public final class MenuItemHelper {

    /**
     * Set tooltip text for MenuItem.
     */
    @NonNull
    public static MenuItem setTooltipText(@NonNull SupportMenuItem supportMenuItem,
            @Nullable CharSequence tooltipText) {
        // Returns whatever the setter returns, so chaining works on that object.
        return supportMenuItem.setTooltipText(tooltipText);
    }

    /**
     * Set content description for MenuItem.
     */
    @NonNull
    public static MenuItem setContentDescription(@NonNull SupportMenuItem supportMenuItem,
            @Nullable CharSequence contentDescription) {
        return supportMenuItem.setContentDescription(contentDescription);
    }
}
