/*
 * Reads touches on the single-site view as gestures. A long vertical drag shows or hides the
 * action bar, at most once per touch. A quick horizontal swipe moves back or forward through
 * history. State lives on the activity: recordTouch runs on ACTION_DOWN, actionBarToggleAllowed is
 * cleared after a toggle and set again on ACTION_UP. The listener returns false except right after
 * a toggle, so ordinary clicks and scrolls still reach the view.
 */
package app.ui.callback;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

public final class SwipeActionBarListener implements View.OnTouchListener {
    public final MainActivityForSingleSite site;

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivityForSingleSite $site = this.site;
        // Null arguments and views that are not clickable are ignored.
        if (view == null || event == null || !view.isClickable()) {
            return false;
        }
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            boolean z = true;
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // touchMoved stays true once the finger has moved more than 10 px from
                    // touchStartX or touchStartY on either axis.
                    $site.touchMoved = $site.touchMoved || Math.abs(event.getX() - $site.touchStartX) > ((float) 10) || Math.abs(event.getY() - $site.touchStartY) > ((float) 10);
                    // previousX receives the current Y and previousY the vertical distance from
                    // touchLastY. A toggle needs that distance to be more than 150 px.
                    $site.previousX = event.getY();
                    $site.previousY = Math.abs($site.touchLastY - $site.previousX);
                    ActionBar supportActionBar = $site.getSupportActionBar();
                    if (supportActionBar == null || $site.previousY <= 150.0f || !$site.actionBarToggleAllowed) {
                        return false;
                    }
                    // A downward drag shows a hidden bar, and an upward drag hides a visible one.
                    // For example, touchLastY 400 and Y 600 give a distance of 200, which shows a
                    // hidden bar.
                    if ($site.touchLastY < $site.previousX && !supportActionBar.isShowing()) {
                        $site.setActionBarVisible(true);
                        supportActionBar.show();
                        $site.recordTouch(event);
                    } else if ($site.touchLastY <= $site.previousX || !supportActionBar.isShowing()) {
                        return false;
                    } else {
                        $site.setActionBarVisible(false);
                        $site.recordTouch(event);
                    }
                    $site.actionBarToggleAllowed = false;
                    return z;
                }
            } else {
                $site.actionBarToggleAllowed = true;
                float endX = event.getX();
                float endY = event.getY();
                long endT = event.getEventTime();
                float deltaX = Math.abs($site.touchLastX - endX);
                float deltaY = Math.abs($site.touchLastY - endY);
                long deltaT = endT - $site.touchTime;
                // A swipe counts only if it takes under 220 ms, covers more than 100 px
                // horizontally and drifts under 150 px vertically. For example, moving from x 100
                // to x 300 in 150 ms with 20 px of drift calls navigateHistory(false). A leftward
                // swipe calls navigateHistory(true).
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
