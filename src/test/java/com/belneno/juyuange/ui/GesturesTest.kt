package com.belneno.juyuange.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.run.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Swipes and drags on the page of each screen, with their thresholds. */
@RunWith(RobolectricTestRunner::class)
class GesturesTest {

    private fun touch(webView: WebView, action: Int, time: Long, x: Float, y: Float) {
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        webView.dispatchTouchEvent(event)
        event.recycle()
    }

    /** A finger down at (x0, y0) and up at (x1, y1) after ms milliseconds. */
    private fun swipe(webView: WebView, x0: Float, x1: Float, ms: Long, y0: Float = 500f, y1: Float = y0) {
        val start = SystemClock.uptimeMillis()
        touch(webView, MotionEvent.ACTION_DOWN, start, x0, y0)
        touch(webView, MotionEvent.ACTION_UP, start + ms, x1, y1)
        AppRun.idleUntil { true }
    }

    private fun gestures(activity: AppCompatActivity, webView: WebView, home: String) {
        AppRun.idleUntil { shadowOf(webView).lastLoadedUrl == home }
        shadowOf(webView).pushEntryToHistory(home)
        AppRun.pageFinished(webView)

        swipe(webView, 100f, 250f, 200)
        assertEquals("对不起， 您现在不能后退。", AppRun.latestToast())
        swipe(webView, 250f, 100f, 200)
        assertEquals("对不起， 您现在不能前进。", AppRun.latestToast())

        val page = home.replace("home", "page")
        webView.loadUrl(page)
        shadowOf(webView).pushEntryToHistory(page)
        ShadowToast.reset()
        // too short, too slow or too slanted: no navigation
        swipe(webView, 100f, 200f, 100)
        swipe(webView, 100f, 250f, 220)
        swipe(webView, 100f, 250f, 100, y1 = 650f)
        assertEquals(page, webView.originalUrl)
        // a quick swipe to the right goes back, one to the left forward again
        swipe(webView, 100f, 201f, 219, y1 = 649f)
        assertEquals(home, webView.originalUrl)
        swipe(webView, 250f, 100f, 100)
        assertEquals(page, webView.originalUrl)
        assertEquals(null, AppRun.latestToast())

        // a long upward drag hides the bar, once per drag; a downward one shows it
        val bar = activity.supportActionBar!!
        val start = SystemClock.uptimeMillis()
        touch(webView, MotionEvent.ACTION_DOWN, start, 200f, 600f)
        touch(webView, MotionEvent.ACTION_MOVE, start + 50, 200f, 450f)
        assertTrue(bar.isShowing)
        touch(webView, MotionEvent.ACTION_MOVE, start + 100, 200f, 449f)
        assertFalse(bar.isShowing)
        touch(webView, MotionEvent.ACTION_MOVE, start + 150, 200f, 800f)
        assertFalse(bar.isShowing)
        touch(webView, MotionEvent.ACTION_UP, start + 2000, 200f, 800f)
        touch(webView, MotionEvent.ACTION_DOWN, start + 3000, 200f, 100f)
        touch(webView, MotionEvent.ACTION_MOVE, start + 3100, 200f, 251f)
        assertTrue(bar.isShowing)
    }

    @Test
    fun singleSiteScreen() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            gestures(activity, activity.binding.content.webView, server.url("/home.html"))
        }
    }

    @Test
    fun drawerScreen() {
        AppRun.startServer(drawer = true).use { server ->
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            gestures(activity, activity.binding.appBar.content.webView, server.url("/home.html"))
        }
    }
}
