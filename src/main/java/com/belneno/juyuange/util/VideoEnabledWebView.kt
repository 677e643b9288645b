package com.belneno.juyuange.util

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of the content layout; VideoEnabledWebChromeClient shows its fullscreen video.
 */
class VideoEnabledWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
