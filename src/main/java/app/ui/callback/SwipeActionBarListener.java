package app.ui.callback;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import kotlin.jvm.internal.Intrinsics;

public final class SwipeActionBarListener implements View.OnTouchListener {
    public final MainActivityForSingleSite site;

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivityForSingleSite $site = this.site;
        Intrinsics.checkNotNullParameter($site, "this$0");
        if (view == null || event == null || !view.isClickable()) {
            return false;
        }
        int action = event.getAction();
        if (action != 0) {
            boolean z = true;
            if (action != 1) {
                if (action == 2) {
                    $site.touchMoved = $site.touchMoved || Math.abs(event.getX() - $site.touchStartX) > ((float) 10) || Math.abs(event.getY() - $site.touchStartY) > ((float) 10);
                    $site.previousX = event.getY();
                    $site.previousY = Math.abs($site.touchLastY - $site.previousX);
                    ActionBar supportActionBar = $site.getSupportActionBar();
                    if (supportActionBar == null || $site.previousY <= 150.0f || !$site.titleUpdateAllowed) {
                        return false;
                    }
                    if ($site.touchLastY < $site.previousX && !supportActionBar.isShowing()) {
                        $site.setActionBarVisible(true);
                        supportActionBar.show();
                        $site.recordTouch(event);
                        Intrinsics.checkNotNullParameter("show=true", "content");
                    } else if ($site.touchLastY <= $site.previousX || !supportActionBar.isShowing()) {
                        return false;
                    } else {
                        $site.setActionBarVisible(false);
                        $site.recordTouch(event);
                        Intrinsics.checkNotNullParameter("show=false", "content");
                    }
                    $site.titleUpdateAllowed = false;
                    return z;
                }
            } else {
                $site.titleUpdateAllowed = true;
                float endX = event.getX();
                float endY = event.getY();
                long endT = event.getEventTime();
                float deltaX = Math.abs($site.touchLastX - endX);
                float deltaY = Math.abs($site.touchLastY - endY);
                long deltaT = endT - $site.touchTime;
                if (deltaY < 150.0f && $site.touchLastX < endX && deltaX > 100.0f && deltaT < 220) {
                    $site.navigateHistory(false);
                }
                if (deltaY < 150.0f && $site.touchLastX > endX && deltaX > 100.0f && deltaT < 220) {
                    $site.navigateHistory(true);
                }
            }
        } else {
            $site.recordTouch(event);
        }
        return false;
    }

    public SwipeActionBarListener(MainActivityForSingleSite siteActivity) {
        this.site = siteActivity;
    }
}
