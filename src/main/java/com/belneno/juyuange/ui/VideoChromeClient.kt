/*
 * Extends the fullscreen-capable chrome client so it drives the activity's progress bar, turns
 * each page title into a file-name-friendly currentTitle, and reports error pages. The constructor
 * passes its views to the superclass in a different order from its own parameters. All output goes
 * straight into fields and views of MainActivityWithFullScreenWebVideo.
 */
package com.belneno.juyuange.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import com.belneno.juyuange.R
import com.belneno.juyuange.util.VideoEnabledWebView
import app.ui.callback.WebErrorRunnable
import app.core.base.util.VideoEnabledWebChromeClient

class VideoChromeClient(
    private val activity: MainActivityWithFullScreenWebVideo,
    view: View,
    compat: LinearLayoutCompat,
    layout: RelativeLayout,
    view1: VideoEnabledWebView
) : VideoEnabledWebChromeClient(compat, layout, view, view1) {
    /**
     * If the superclass throws while fetching a poster, the launcher icon is decoded and used
     * instead.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        val result = try {
            super.getDefaultVideoPoster()
        } catch (e: Exception) {
            BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
        }

        return result
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        activity.binding.appBar.content.progressBar.let {
            it.progress = newProgress
            // The bar stays visible until progress reaches exactly 100.
            it.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
        }

        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        activity.currentTitle = title ?: ""
        val index = activity.currentTitle.indexOf("|")
        // Cutting happens only when the first "|" is after position 0. Runs of / \ : * " < > |
        // become a single "_", and one trailing "_" is dropped unless it is the only character.
        // For example, "A: B | Site" becomes "A_ B".
        if (index > 0) {
            activity.currentTitle = activity.currentTitle.substring(0,index).trim().replace(
                Regex("[/\\\\:*\"<>|]+"), "_"
            )
            if (activity.currentTitle.endsWith("_") && activity.currentTitle.length - 1 > 0)
                activity.currentTitle = activity.currentTitle.substring(0, activity.currentTitle.length - 1)
        }
        val errorTitle = activity.currentTitle
        // Only a page with history behind it (currentIndex above 0) is treated as an error here.
        // It sets backSkip so the next back press jumps two entries, then posts WebErrorRunnable
        // with code 0 and the title as its description.
        if (activity.isErrorTitle(errorTitle)) {
            activity.binding.appBar.content.webView.copyBackForwardList().also {
                if (it.currentIndex > 0) {
                    activity.backSkip = true
                    activity.runOnUiThread(
                        WebErrorRunnable(
                            activity.binding.appBar.content.webView,
                            0,
                            errorTitle
                        )
                    )
                }
            }
        }
    }
}
