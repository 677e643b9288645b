package com.belneno.juyuange.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.Menu
import android.webkit.WebView
import androidx.preference.PreferenceManager
import app.run.AppRun
import com.belneno.juyuange.R
import com.belneno.juyuange.notification.ui.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.reflect.KMutableProperty0

/** The options menu of each screen. */
@RunWith(RobolectricTestRunner::class)
class OptionsMenuTest {

    private fun noNetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    private fun dialogShown(text: String) {
        AppRun.idleUntil { AppRun.dialogText() != null }
        assertEquals(text, AppRun.dialogText())
        AppRun.clickDialog()
    }

    /** The items both screens have; loaded is the screen's page-finished flag. */
    private fun commonItems(activity: BaseActivity, menu: Menu, title: () -> String, loaded: KMutableProperty0<Boolean>) {
        val webView = activity.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(activity)
        AppRun.idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertFalse(menu.findItem(R.id.action_test).isVisible)
        assertTrue(menu.findItem(R.id.action_select_app_path).isVisible)

        shadow.clickMenuItem(R.id.action_save_as_pdf)
        assertEquals("请等待网页加载完毕后再保存。", AppRun.latestToast())
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "第3章: 引言 | 聚缘阁")
        assertEquals("第3章_ 引言", title())
        AppRun.pageFinished(webView)
        shadow.clickMenuItem(R.id.action_save_as_pdf)

        shadow.clickMenuItem(R.id.action_about)
        dialogShown("聚缘阁（Android版）\nV2.6")
        shadow.clickMenuItem(R.id.action_clear_cache)
        assertTrue(shadowOf(webView).wasClearCacheCalled())
        shadow.clickMenuItem(R.id.action_reload)
        assertEquals(1, shadowOf(webView).reloadInvocations)
        loaded.set(false)
        shadow.clickMenuItem(R.id.action_stop_loading)
        assertTrue(loaded.get())

        shadow.clickMenuItem(R.id.action_select_app_path)
        assertTrue(activity.pendingTreeRequest)
        AppRun.clickDialog()
        val picker = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // the folder is only saved: no download was waiting on it
        val tree = AppRun.registerTree()
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString("TREE_ROOT", ""))
        assertFalse(activity.pendingTreeRequest)
        assertEquals(null, shadowOf(activity.application).nextStartedService)
    }

    private fun exitAfterReloadWithoutNetwork(activity: BaseActivity) {
        shadowOf(activity).clickMenuItem(R.id.action_reload)
        dialogShown(activity.getString(R.string.net_unvailable_info))
        shadowOf(activity).clickMenuItem(R.id.action_exit)
        assertEquals("真的要退出吗?", AppRun.dialogText())
        AppRun.clickDialog()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun singleSiteMenu() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            val menu = activity.optionsMenu!!
            assertFalse(menu.findItem(R.id.action_update).isVisible)
            commonItems(activity, menu, { activity.currentTitle }, activity::pageLoaded)

            val webView = activity.binding.content.webView
            webView.loadUrl(server.url("/other.html"))
            shadowOf(activity).clickMenuItem(R.id.action_return_home)
            assertEquals("正在加载首页，请稍候...", AppRun.latestToast())
            assertEquals(server.url("/home.html"), shadowOf(webView).lastLoadedUrl)
            AppRun.pageFinished(webView)

            noNetwork()
            exitAfterReloadWithoutNetwork(activity)
        }
    }

    @Test
    fun drawerScreenMenu() {
        AppRun.startServer(drawer = true).use { server ->
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            val menu = activity.binding.appBar.content.toolbar.menu
            assertFalse(menu.findItem(R.id.action_return_home).isVisible)
            assertTrue(menu.findItem(R.id.action_update).isVisible)
            commonItems(activity, menu, { activity.currentTitle }, activity::pageFinished)

            shadowOf(activity).clickMenuItem(R.id.action_update)
            AppRun.idleUntil { AppRun.latestToast() == "程序更新链接出现错误！" }
            assertEquals("程序更新链接出现错误！", AppRun.latestToast())
            noNetwork()
            shadowOf(activity).clickMenuItem(R.id.action_update)
            dialogShown("由于网络问题导致更新失败，请稍候再尝试。")
            exitAfterReloadWithoutNetwork(activity)
        }
    }
}
