/*
 * Launches one of the two main screens under Robolectric with native graphics, serves its pages
 * from AppRun's local server, and runs the main looper until the WebView has a URL or a dialog is
 * up. When a page loaded, it gives the screen the page-finished callback and the title read from
 * home.html, because no real WebView fetches anything here. It then prints the screen, toolbar
 * title, URL, dialog and toast, and draws the window into a PNG, with any showing dialog centred
 * on top. The server stays open until everything is done, since use closes it only at the end of
 * the block.
 */
package app.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.run.AppRun
import com.belneno.juyuange.R
import com.belneno.juyuange.ui.MainActivityForSingleSite
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not part of the test run): launches a screen as the launcher would, with the
 * stand-in server on loopback, runs the main looper until the page has loaded or a dialog is up,
 * prints what the screen shows and saves a PNG of it under target/.
 * `-Dscreen=drawer` starts the drawer screen instead of the single-site one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // Any other value, including an unset property, picks the single-site screen.
        val drawer = System.getProperty("screen") == "drawer"
        AppRun.startServer(drawer).use { server ->
            val screen = if (drawer) MainActivityWithFullScreenWebVideo::class.java else MainActivityForSingleSite::class.java
            val activity: Activity = AppRun.launch(screen, server)
            val webView = activity.findViewById<WebView>(R.id.webView)
            // Stops at the first of a loaded URL or a dialog text, or after 30 000 ms. The result
            // isn't checked, so after a timeout the screen is still printed and saved as it
            // stands.
            AppRun.idleUntil(30_000) { shadowOf(webView).lastLoadedUrl != null || AppRun.dialogText() != null }
            val url = shadowOf(webView).lastLoadedUrl
            if (url != null) {
                // the WebView would now fetch the page; its title is what it would show
                val title = Regex("<title>(.*)</title>").find(File(server.root, "home.html").readText())?.groupValues?.get(1)
                AppRun.pageFinished(webView)
                shadowOf(webView).webChromeClient.onReceivedTitle(webView, title)
            }
            println("screen:  " + screen.simpleName)
            println("toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
            println("webview: " + (url ?: "(nothing loaded)"))
            AppRun.dialogText()?.let { println("dialog:  $it") }
            AppRun.latestToast()?.let { println("toast:   $it") }

            val window = activity.window.decorView
            val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            window.draw(canvas)
            // The dialog has a window of its own that the screen's decorView doesn't draw, so it
            // is drawn on the same canvas, shifted to the centre: a 1080 by 1920 window and a 900
            // by 600 dialog give offsets 90 and 660.
            AppRun.latestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
                canvas.translate((window.width - dialog.width) / 2f, (window.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
            // The path is relative to the working directory, and outputStream fails if target/
            // doesn't exist there.
            val png = File("target/start-" + (if (drawer) "drawer" else "single-site") + ".png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("png:     " + png.absolutePath)
        }
    }
}
