/*
 * Checks back and exit handling on both screens, and closing on a USB connection. backAndExit
 * loads home and then a second page into the WebView's recorded history, so one back press returns
 * to home. A second back press there asks whether to exit; the prompt counts only downloads in
 * ResourceRegistry that are in progress or paused. Accepting sends the stop command to the
 * download service, and the screen finishes only after the main looper has advanced 200 ms, not at
 * once.
 */
package com.belneno.juyuange.ui

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import app.download.ResourceRegistry
import app.download.event.FileInfo
import app.download.event.PauseDownloadEvent
import app.download.event.ProgressDownloadEvent
import app.download.event.SuccessDownloadEvent
import app.run.AppRun
import com.belneno.juyuange.notification.service.DownloadServiceWithRemoteView2
import com.belneno.juyuange.notification.ui.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Back, exit and a USB connection on both screens. */
@RunWith(RobolectricTestRunner::class)
class BackAndExitTest {

    private fun backAndExit(activity: BaseActivity, webView: WebView, home: String) {
        // Waits for the screen's own load of home before recording it in history, so back has an
        // entry to return to.
        AppRun.idleUntil { shadowOf(webView).lastLoadedUrl == home }
        shadowOf(webView).pushEntryToHistory(home)
        AppRun.pageFinished(webView)
        // The second page comes from the same server, with "home" replaced by "page" in the URL.
        val page = home.replace("home", "page")
        webView.loadUrl(page)
        shadowOf(webView).pushEntryToHistory(page)

        activity.onBackPressed()
        assertEquals(home, webView.originalUrl)

        // Progress and pause count as running and success does not, which gives the 2 in the
        // prompt.
        ResourceRegistry.resources["https://a/1.apk"] = ProgressDownloadEvent(FileInfo("https://a/1.apk", "", null, false), 1, 2, 3, 4)
        ResourceRegistry.resources["https://a/2.apk"] = PauseDownloadEvent(FileInfo("https://a/2.apk", "", null, false))
        ResourceRegistry.resources["https://a/3.apk"] = SuccessDownloadEvent(FileInfo("https://a/3.apk", "", null, false), 9)
        activity.onBackPressed()
        assertEquals("真的要退出吗？目前尚有 2 个文件正在下载，如果退出将取消所有下载任务。", AppRun.dialogText())
        AppRun.clickDialog()
        val stop = shadowOf(activity.application).nextStartedService
        assertEquals(DownloadServiceWithRemoteView2::class.java.name, stop.component!!.className)
        assertEquals("Service_Command_Stop_Service", stop.action)
        // The screen is not finishing at the click, only once the main looper has advanced 200 ms.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun singleSiteScreen() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            backAndExit(activity, activity.binding.content.webView, server.url("/home.html"))
        }
    }

    @Test
    fun drawerScreen() {
        AppRun.startServer(drawer = true).use { server ->
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            backAndExit(activity, activity.binding.appBar.content.webView, server.url("/home.html"))
        }
    }

    @Test
    fun usbConnectionClosesEitherScreen() {
        // Both screens are tested in turn, each with its own server, closed before the next one
        // starts.
        for ((screen, drawer) in listOf(MainActivityForSingleSite::class.java to false, MainActivityWithFullScreenWebVideo::class.java to true)) {
            AppRun.startServer(drawer).use {
                val activity = Robolectric.buildActivity(screen).setup().get()
                AppRun.homeLoaded(activity)
                activity.sendBroadcast(Intent("android.hardware.usb.action.USB_STATE"))
                // A broadcast without the extra, and one with connected false, must both leave the
                // screen open; only connected true closes it.
                activity.sendBroadcast(Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false))
                AppRun.idleUntil { true }
                assertFalse(activity.isFinishing)
                activity.sendBroadcast(Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true))
                AppRun.idleUntil { true }
                // The screen's name is the assert message, so a failure says which screen stayed
                // open.
                assertTrue(screen.simpleName, activity.isFinishing)
            }
        }
    }
}
