package com.belneno.juyuange.ui

import app.run.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules that page errors rest on: what reads as an error title, and the history jump. */
@RunWith(RobolectricTestRunner::class)
class ScreenRulesTest {

    @Test
    fun errorTitleNeedsAnErrorWordAndAPageWord() {
        val single = AppRun.startServer().use {
            Robolectric.buildActivity(MainActivityForSingleSite::class.java).setup().get().also { AppRun.homeLoaded(it) }
        }
        val drawer = AppRun.startServer(drawer = true).use {
            Robolectric.buildActivity(MainActivityWithFullScreenWebVideo::class.java).setup().get().also { AppRun.homeLoaded(it) }
        }
        for (isErrorTitle in listOf(single::isErrorTitle, drawer::isErrorTitle)) {
            assertTrue(isErrorTitle("无法访问此网站"))
            assertTrue(isErrorTitle("This Site Can't Be Reached"))
            assertTrue(isErrorTitle("網頁無法使用"))
            assertFalse(isErrorTitle("无法登录"))
            assertFalse(isErrorTitle("聚缘阁网站"))
            assertFalse(isErrorTitle(""))
        }
    }

    @Test
    fun backSkipsToTwoEntriesBeforeTheNearestErrorPage() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            val webView = AppRun.homeLoaded(activity)
            // the stand-in WebView titles each history entry with its address
            for (entry in listOf("p0", "p1", "p2", "网络错误1", "p4", "p5")) shadowOf(webView).pushEntryToHistory(entry)
            activity.needsErrorSkip = true
            activity.onBackPressed()
            assertEquals(1, webView.copyBackForwardList().currentIndex)
            assertFalse(activity.needsErrorSkip)
            activity.onBackPressed()
            assertEquals(0, webView.copyBackForwardList().currentIndex)
        }
    }
}
