package com.belneno.juyuange.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import app.core.base.util.VideoEnabledWebChromeClient
import app.run.AppRun
import com.belneno.juyuange.notification.ui.base.BaseActivity
import com.belneno.juyuange.util.VideoEnabledWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A page's fullscreen video, entered and left with back, on both screens. */
@RunWith(RobolectricTestRunner::class)
class FullscreenVideoTest {

    private fun enterAndLeave(activity: BaseActivity, client: VideoEnabledWebChromeClient, layout: ViewGroup, webView: VideoEnabledWebView) {
        AppRun.pageFinished(webView)
        val video = View(activity)
        var hidden = 0
        client.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden++ })
        val fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        assertSame(layout, video.parent)
        assertEquals(View.VISIBLE, layout.visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(fullscreen, activity.window.attributes.flags and fullscreen)
        assertNotEquals(3847, activity.window.decorView.systemUiVisibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(3847, activity.window.decorView.systemUiVisibility)

        activity.onBackPressed()
        assertEquals(null, video.parent)
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(0, activity.window.attributes.flags and fullscreen)
        assertEquals(1, hidden)
        assertFalse(client.isVideoFullscreen)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun singleSiteScreen() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            AppRun.idleUntil { shadowOf(activity.binding.content.webView).lastLoadedUrl != null }
            val content = activity.binding.content
            enterAndLeave(activity, activity.webChromeClient, content.fullscreenLayout, content.webView)
        }
    }

    @Test
    fun drawerScreen() {
        AppRun.startServer(drawer = true).use { server ->
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            AppRun.idleUntil { shadowOf(activity.binding.appBar.content.webView).lastLoadedUrl != null }
            val content = activity.binding.appBar.content
            enterAndLeave(activity, activity.webChromeClient, content.fullscreenLayout, content.webView)
        }
    }
}
