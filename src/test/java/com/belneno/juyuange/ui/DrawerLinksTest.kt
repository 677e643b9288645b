package com.belneno.juyuange.ui

import android.content.Context
import android.net.ConnectivityManager
import app.core.base.model.MenuItemData
import app.run.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer built from menuGroups, and choosing its links. */
@RunWith(RobolectricTestRunner::class)
class DrawerLinksTest {

    @Test
    fun drawerIsBuiltAndItsLinksLoad() {
        AppRun.startServer(drawer = true).use { server ->
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            val webView = AppRun.homeLoaded(activity)
            activity.menuGroups["Main"] = listOf(MenuItemData(1, "首页", AppRun.base64Twice(server.url("/home.html"))))
            activity.menuGroups["影视"] = listOf(
                MenuItemData(2, "电影", AppRun.base64Twice(server.url("/movies.html"))),
                MenuItemData(3, "程序", "j.apk")
            )
            activity.postMessageCode(MainActivityWithFullScreenWebVideo.MENU_LOADED)
            AppRun.idleUntil { activity.binding.navigationView.menu.size() == 4 }

            val menu = activity.binding.navigationView.menu
            assertEquals(listOf("首页", "影视", "  电影", "  程序"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
            val header = menu.findItem(MainActivityWithFullScreenWebVideo.PARENT_MENU_FIRST_ID + 1)
            assertFalse(header.isCheckable)
            assertFalse(activity.onNavigationItemSelected(header))

            assertTrue(activity.onNavigationItemSelected(menu.findItem(2)))
            assertEquals(server.url("/movies.html"), shadowOf(webView).lastLoadedUrl)
            assertEquals("正在打开网页...", AppRun.latestToast())
            assertFalse(shadowOf(webView).wasClearHistoryCalled())
            AppRun.pageFinished(webView)
            assertTrue(shadowOf(webView).wasClearHistoryCalled())

            activity.onNavigationItemSelected(menu.findItem(3))
            assertEquals("程序更新链接出现错误！", AppRun.latestToast())

            val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(connectivity).setActiveNetworkInfo(null)
            activity.onNavigationItemSelected(menu.findItem(1))
            AppRun.idleUntil { AppRun.dialogText() != null }
            assertEquals(activity.getString(com.belneno.juyuange.R.string.net_unvailable_info), AppRun.dialogText())
        }
    }
}
