/*
 * Turns touches on a view into WebView navigation and action-bar toggling, keeping its gesture
 * state in public fields of the activity. A quick horizontal swipe on release navigates, and a
 * long vertical drag during movement shows or hides the action bar. It returns true only when a
 * drag toggles the bar, so other touches still reach the view.
 */
package app.ui.callback;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

public final class SwipeActionBarTouchListener implements View.OnTouchListener {

    public final MainActivityWithFullScreenWebVideo mvideo;

    public SwipeActionBarTouchListener(MainActivityWithFullScreenWebVideo mainActivity) {
        mvideo = mainActivity;
    }

	@Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MainActivityWithFullScreenWebVideo this$0 = mvideo;
        // A null view or event, or a view that is not clickable, is ignored and returns false.
        if(!((view == null) || (motionEvent == null) || !view.isClickable())){
            int action = motionEvent.getAction();
            boolean z = true;
            // ACTION_DOWN records the touch; UP and MOVE are handled below.
            if(action != MotionEvent.ACTION_DOWN) {
				switch(action){
					case MotionEvent.ACTION_UP:
						this$0.actionBarToggleAllowed = true;
						float x = motionEvent.getX();
						float y = motionEvent.getY();
						long eventTime = motionEvent.getEventTime();
						float deltaX = Math.abs(this$0.lastX - x);
						float deltaY = Math.abs(this$0.lastY - y);
						long duration = eventTime - this$0.touchTime;
						// A swipe counts when it stays within 150 px vertically, covers more than
						// 100 px horizontally and ends within 220 ms; e.g. x going from 50 to 200
						// in 100 ms gives deltaX 150, a rightward swipe and
						// navigateWebView(false).
						if(deltaY < 150.0f && this$0.lastX < x && deltaX > 100.0f && duration < 220) {//拉动
							this$0.navigateWebView(false);
						}
						if(deltaY < 150.0f && this$0.lastX > x && deltaX > 100.0f && duration < 220) {//拉动
							this$0.navigateWebView(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(!this$0.touchMoved) {
							// touchMoved latches: once the pointer is more than 10 px from
							// downX/downY on either axis, it stays true on later MOVE events.
							z = Math.abs(motionEvent.getX() - this$0.downX) > 10.0d || Math.abs(motionEvent.getY() - this$0.downY) > 10.0d;
						}
						this$0.touchMoved = z;
						this$0.posX = motionEvent.getY();
						this$0.posY = Math.abs(this$0.lastY - this$0.posX);
						ActionBar actionBar = this$0.getSupportActionBar();
						// posX holds the current y and posY the vertical distance from lastY.
						// actionBarToggleAllowed is cleared after a toggle and set again on UP, so one
						// drag toggles at most once.
						if(actionBar != null && this$0.posY > 150.0f && this$0.actionBarToggleAllowed) {
							// E.g. lastY=100 and y=300 is a 200 px downward drag that shows a
							// hidden bar; a drag that doesn't fit the bar's current state returns
							// false and leaves toggling allowed.
							if(this$0.lastY < this$0.posX && !actionBar.isShowing()) {//向下拉
								this$0.setActionBarVisible(true);
								actionBar.show();
								this$0.recordTouch(motionEvent);
							}else if(this$0.lastY > this$0.posX && actionBar.isShowing()) {//向上推
								this$0.setActionBarVisible(false);
								this$0.recordTouch(motionEvent);
							}else {
								return false;
							}
							this$0.actionBarToggleAllowed = false;
							return true;
						}
						break;
				}
				return false;
			}
            this$0.recordTouch(motionEvent);
        }
        return false;
    }
}
