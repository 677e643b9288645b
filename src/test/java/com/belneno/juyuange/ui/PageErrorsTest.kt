package com.belneno.juyuange.ui

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.run.AppRun
import app.stub.SourceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Page errors on both screens. */
@RunWith(RobolectricTestRunner::class)
class PageErrorsTest {

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun error(description: String) = object : WebResourceError() {
        override fun getErrorCode() = -8
        override fun getDescription(): CharSequence = description
    }

    private fun errorPage(webView: WebView): String? = shadowOf(webView).lastLoadDataWithBaseURL?.data

    /** Runs every page-error path of one screen, its home page being loaded. */
    private fun pageErrors(activity: Activity, webView: WebView, server: SourceServer) {
        val home = server.url("/home.html")
        val client = shadowOf(webView).webViewClient
        AppRun.idleUntil { shadowOf(webView).lastLoadedUrl == home }
        shadowOf(webView).pushEntryToHistory(home)
        AppRun.pageFinished(webView)

        // a part of the page that fails leaves the page as it is
        client.onReceivedError(webView, request(server.url("/picture.png"), mainFrame = false), error("net::ERR_TIMED_OUT"))
        AppRun.idleUntil { true }
        assertEquals(null, errorPage(webView))

        // a main-frame timeout on the home page: the error page
        client.onReceivedError(webView, request(home), error("net::ERR_TIMED_OUT"))
        AppRun.idleUntil { errorPage(webView) != null }
        assertTrue(errorPage(webView)!!.contains("<title>网络错误1</title>"))
        assertTrue(errorPage(webView)!!.contains("net::ERR_TIMED_OUT"))

        // a page whose title reads as an error, with history behind it: the error page, and back skips it
        val chapter = server.url("/chapter.html")
        webView.loadUrl(chapter)
        shadowOf(webView).pushEntryToHistory(chapter)
        val broken = server.url("/broken.html")
        webView.loadUrl(broken)
        shadowOf(webView).pushEntryToHistory(broken)
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "无法访问此网站")
        AppRun.idleUntil { true }
        assertTrue(errorPage(webView)!!.contains("无法访问此网站"))
        shadowOf(webView).pushEntryToHistory("about:blank")
        activity.onBackPressed()
        assertEquals(chapter, webView.originalUrl)

        // the page's own report of an error page: its host masked
        val report = "<head><title>无法访问此网站</title></head><body>localhost 拒绝了连接请求。</body>"
        val jsObject = shadowOf(webView).getJavascriptInterface("jsFunctions")
        jsObject.javaClass.getMethod("showSource", String::class.java).invoke(jsObject, report)
        AppRun.idleUntil { true }
        val masked = shadowOf(webView).lastLoadData.data
        assertTrue(masked.contains("<title>网络错误2</title>"))
        assertTrue(masked.contains("*** 拒绝了连接请求。"))
        assertFalse(masked.contains("localhost"))

        // an SSL error is cancelled
        var cancelled = false
        client.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, SslError(SslError.SSL_UNTRUSTED, null as android.net.http.SslCertificate?, home))
        assertTrue(cancelled)

        // an error with no network: the dialog, then finish
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        client.onReceivedError(webView, request(home), error("net::ERR_INTERNET_DISCONNECTED"))
        assertEquals("没有网络连接！程序将退出。", AppRun.dialogText())
        AppRun.clickDialog()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun singleSiteScreen() {
        AppRun.startServer().use { server ->
            val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
            pageErrors(activity, activity.binding.content.webView, server)
        }
    }

    @Test
    fun drawerScreen() {
        AppRun.startServer(drawer = true).use { server ->
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            pageErrors(activity, activity.binding.appBar.content.webView, server)
        }
    }
}
