package com.belneno.juyuange.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebSettings
import app.run.AppRun
import com.belneno.juyuange.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Opening a screen loads its home page, with the error paths. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun loadedUrl(activity: MainActivityForSingleSite): String? {
        val webView = activity.binding.content.webView
        AppRun.idleUntil { shadowOf(webView).lastLoadedUrl != null }
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun source1TokenLoadsHomePage() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            assertEquals(server.url("/home.html"), loadedUrl(activity))
            assertEquals("从来源1成功获取到数据", AppRun.latestToast())
            assertEquals(View.GONE, activity.binding.incLoadingData.root.visibility)
            assertTrue(activity.optionsMenu!!.findItem(R.id.action_return_home).isVisible)
            AppRun.pageFinished(activity.binding.content.webView)
        }
    }

    @Test
    fun source2IsReadWhenSource1Fails() {
        AppRun.startServer().use { server ->
            File(server.root, "source1.txt").delete()
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            assertEquals(server.url("/home.html"), loadedUrl(activity))
            assertEquals("从来源2成功获取到数据", AppRun.latestToast())
            AppRun.pageFinished(activity.binding.content.webView)
        }
    }

    @Test
    fun noTokenShowsFailureDialogThatFinishes() {
        for (screen in listOf(MainActivityForSingleSite::class.java, MainActivityWithFullScreenWebVideo::class.java)) {
            AppRun.startServer().use { server ->
                File(server.root, "source1.txt").writeText("Not A Token!")
                File(server.root, "source2.html").writeText("<html><body><div class=\"markdown-body\">No Token</div></body></html>")
                val activity = AppRun.launch(screen, server)
                assertTrue(AppRun.idleUntil { AppRun.dialogText() == "数据加载失败，请另换时间尝试！" })
                AppRun.clickDialog()
                AppRun.idleUntil { activity.isFinishing }
                assertTrue(screen.simpleName, activity.isFinishing)
            }
        }
    }

    @Test
    fun noNetworkAtStartShowsDialogThatFinishes() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        for (screen in listOf(MainActivityForSingleSite::class.java, MainActivityWithFullScreenWebVideo::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            assertEquals("没有网络连接！", AppRun.dialogText())
            AppRun.clickDialog()
            AppRun.idleUntil { activity.isFinishing }
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }

    @Test
    fun noPageWithin20SecondsShowsTimeoutToast() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            assertEquals(server.url("/home.html"), loadedUrl(activity))
            assertTrue(AppRun.idleUntil(30_000) { AppRun.latestToast() == "访问超时，请另选时间再次尝试！" })
            assertEquals(View.GONE, activity.binding.incLoadingData.root.visibility)
        }
    }

    @Test
    fun drawerScreenLoadsDoubleBase64HomeAddress() {
        AppRun.startServer(drawer = true).use { server ->
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            val webView = activity.binding.appBar.content.webView
            assertTrue(AppRun.idleUntil { shadowOf(webView).lastLoadedUrl != null })
            assertEquals(server.url("/home.html"), shadowOf(webView).lastLoadedUrl)
            assertEquals(View.GONE, activity.binding.appBar.incLoadingData.root.visibility)
            // insecure scripts are not let into a secure page, as on the single-site screen
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.settings.mixedContentMode)
            AppRun.pageFinished(webView)
        }
    }

    @Test
    fun drawerScreenFinishesWhenTokenDecodesToNothing() {
        AppRun.startServer(drawer = true).use { server ->
            System.clearProperty(AppRun.TOKEN)
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            assertTrue(AppRun.idleUntil { AppRun.dialogText() == "无效主页链接！程序即将退出。" })
            AppRun.clickDialog()
            AppRun.idleUntil { activity.isFinishing }
            assertTrue(activity.isFinishing)
        }
    }
}
