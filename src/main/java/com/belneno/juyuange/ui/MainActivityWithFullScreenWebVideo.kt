/*
 * Hosts a WebView inside a navigation-drawer screen, fills the drawer with link groups and routes
 * every page load, error and video fullscreen change through one activity. At startup initData
 * registers a USB receiver, checks the network and runs HomeUrlFetcher on a new thread. Results
 * come back as integer codes posted to MessageHandler on the main looper, which builds the drawer
 * menu, loads the home URL after two Base64 decodes, or shows an error. During a load the
 * WebViewClient, JsObject and VideoChromeClient share backSkip, pendingClearHistory, pageFinished,
 * currentTitle and timeoutTimer. messageHandler is lateinit, so postMessageCode and the fullscreen
 * listener need initData to have run first.
 */
package com.belneno.juyuange.ui

import android.annotation.TargetApi
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.print.PrintManager
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import com.belneno.juyuange.MyApp
import com.belneno.juyuange.R
import com.belneno.juyuange.databinding.ActivityMainWithFullscreenWebVideoBinding
import com.belneno.juyuange.notification.ui.base.BaseActivity
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import app.task.AppConstants
import app.ui.callback.DownloadStartListener2
import app.ui.callback.FinishActivityRunnable
import app.ui.callback.FinishVideoLambda
import app.ui.callback.HomeUrlFetcher
import app.ui.callback.VideoShowSystemUiTask
import app.ui.callback.NoOpDialogClickListener
import app.ui.callback.NoOpLambda
import app.ui.callback.ShareClickListener
import app.ui.callback.SwipeActionBarTouchListener
import app.ui.callback.VideoErrorCheckTask
import app.ui.callback.VideoHomeUrlTimeoutTask
import app.ui.callback.VideoImmersiveModeEnabler
import app.ui.callback.WebErrorRunnable
import app.download.ResourceRegistry
import app.core.base.model.MenuItemData
import app.core.base.util.VideoEnabledWebChromeClient
import app.util.NetworkUtils
import app.ui.dialog.AppUtils
import app.storage.files.FileManager
import unnamed.StopFullScreenVideoAction
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Timer

class MainActivityWithFullScreenWebVideo : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Returns true only when the text contains at least one ERROR_KEYWORDS entry and also at least
     * one PAGE_KEYWORDS entry, both matched case-insensitively anywhere in the string. A title
     * that matches only an error keyword therefore counts as a normal page.
     */
    fun isErrorTitle(str: String): Boolean {
        val hasError = str.findAnyOf(AppConstants.ERROR_KEYWORDS, ignoreCase = true) != null
        val hasPage = str.findAnyOf(AppConstants.PAGE_KEYWORDS, ignoreCase = true) != null
        return hasError && hasPage
    }

    /**
     * Registered on the WebView under the name "jsFunctions". The script injected in
     * onPageFinished calls showSource with the markup of the loaded document.
     */
    inner class JsObject {
        @JavascriptInterface@Keep
        fun showSource(html: String?) {
            // WebView calls JavascriptInterface methods on its own background thread, so the
            // follow-up task is handed to the UI thread. The check is skipped while backSkip is
            // set, because VideoChromeClient.onReceivedTitle has then already posted an error task
            // for this page. A null html is ignored.
            if (html != null && !backSkip) {
                AppUtils.parseHtml(html).title().also {
                    if (isErrorTitle(it)) {
                        runOnUiThread(VideoErrorCheckTask(this@MainActivityWithFullScreenWebVideo,
                                html))
                    }
                }
            }
        }
    }

    /**
     * Every other member reaches views through this binding, so it must be assigned before any of
     * them runs.
     */
    lateinit var binding: ActivityMainWithFullscreenWebVideoBinding

    /**
     * Inflates the layout, keeps the binding as a side effect and returns its root view for the
     * base class to use as content.
     */
    override fun getContentView() = ActivityMainWithFullscreenWebVideoBinding.inflate(layoutInflater).let {
        binding = it
        it.root
    }

    /**
     * Created in initViews. onBackPressed reads isVideoFullscreen from it, so back presses before
     * initViews would fail on the lateinit access.
     */
    lateinit var webChromeClient: VideoEnabledWebChromeClient

    override fun initViews() {
        // The Resources.getColor overload that takes a theme exists from API 23. API 21–22 use the
        // one-argument form, and below 21 the status bar colour is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.colorPrimary, theme)
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            window.statusBarColor = resources.getColor(R.color.colorPrimary)
        }

        setSupportActionBar(binding.appBar.content.toolbar)

        // The toggle is both a drawer listener and synced once, so the toolbar icon matches the
        // drawer's current open or closed state from the start.
        val toggle = ActionBarDrawerToggle(
                this,
                binding.drawerLayout,
                binding.appBar.content.toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        binding.navigationView.setNavigationItemSelectedListener(this)

        binding.appBar.content.webView.let {
            // JavaScript must stay enabled for the injected showSource script and the jsFunctions
            // bridge to work.
            it.settings.javaScriptEnabled = true
            it.settings.javaScriptCanOpenWindowsAutomatically = true
            it.settings.useWideViewPort = true
            it.settings.loadWithOverviewMode = true
            it.settings.setSupportZoom(true)
            it.settings.builtInZoomControls = true
            it.settings.displayZoomControls = false
            it.settings.allowFileAccess = true
            it.settings.domStorageEnabled = true
            // No HTTP cache is used, so every load, reload and back step fetches from the network.
            it.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                @Suppress("DEPRECATION")
                it.settings.safeBrowsingEnabled = false
            }
            // Allows page video to start without a tap.
            it.settings.mediaPlaybackRequiresUserGesture = false
            // TEXT_AUTOSIZING only exists from API 19, so older systems fall back to
            // NARROW_COLUMNS.
            it.settings.layoutAlgorithm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            else
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets a secure page load some insecure subresources, such as
                // media, instead of blocking all of them.
                it.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            // The name given here must match the object name used by the script injected in
            // onPageFinished.
            it.addJavascriptInterface(JsObject(), "jsFunctions")

            it.webViewClient = object : WebViewClient() {
                // Order of work when a page finishes: hide the loading overlay, inject the
                // source-reporting script, cancel the home-URL timeout, mark pageFinished (which
                // unlocks Save as PDF), and clear history if a drawer navigation asked for it.
                // Clearing here leaves the newly finished page as the only history entry.
                override fun onPageFinished(view: WebView?, url: String?) {
                    hideWaitingDialog()
                    // A javascript: URL runs in the current page. Wrapping the html element's
                    // innerHTML in head tags gives AppUtils.parseHtml a full document, so title()
                    // can find the title.
                    val jsCode = "javascript:(function(){\n" +
                            "     jsFunctions.showSource('<head>'+ document.getElementsByTagName('html')[0].innerHTML+'</head>');\n" +
                            "})()"
                    binding.appBar.content.webView.loadUrl(jsCode)
                    super.onPageFinished(view, url)
                    cancelTimeout()
                    pageFinished = true
                    if (pendingClearHistory) {
                        binding.appBar.content.webView.clearHistory()
                        pendingClearHistory = false
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // Clears the previous page's title so the PDF job name cannot reuse it before
                    // onReceivedTitle supplies the new one.
                    currentTitle = ""
                    super.onPageStarted(view, url, favicon)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    // On API 23 and higher the default request-based onReceivedError forwards
                    // main-frame errors to this legacy overload. Returning early there keeps one
                    // failure from being handled twice; older systems handle it here with a fixed
                    // fallback description.
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return
                    }
                    showErrorPage(failingUrl?:"", errorCode, description?:"未知错误")

                }

                @TargetApi(Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Subresource failures are ignored. A null request is not filtered out; its
                    // URL then becomes the text "null", and a missing error gives code -99.
                    if (request?.isForMainFrame == false) return
                    showErrorPage(request?.url.toString(), error?.errorCode?:-99, error?.description.toString())
                }

                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    // Any SSL problem cancels the load, so a page with a certificate error is
                    // never shown.
                    handler?.cancel()
                }

                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    return super.onRenderProcessGone(view, detail)
                }

                // With no network, stops the load, shows a dialog that finishes the activity on
                // dismiss, marks the page finished and blanks the WebView. With a network, only
                // failures whose description (not code) is listed in TIMEOUT_ERROR_CODES reach
                // WebErrorRunnable; all others are dropped after stopLoading.
                fun showErrorPage(url: String, errorCode: Int, description: String) {
                    binding.appBar.content.webView.stopLoading()
                    if (!NetworkUtils.isNetworkAvailable(this@MainActivityWithFullScreenWebVideo)) {
                        AppUtils.showMessage(this@MainActivityWithFullScreenWebVideo,
                                "提示", "没有网络连接！程序将退出。",
                                onDismiss = {
                                    this@MainActivityWithFullScreenWebVideo.finish()
                                })
                        pageFinished = true
                        binding.appBar.content.webView.loadUrl("")
                        return
                    }
                    else if (!AppConstants.TIMEOUT_ERROR_CODES.contains(description)) {
                        return
                    }

                    val webview = binding.appBar.content.webView
                    // Error callbacks already arrive on the main thread, so runOnUiThread runs the
                    // task at once rather than queuing it.
                    runOnUiThread(WebErrorRunnable(webview, errorCode, description))
                }
            }

            // The loading view is inflated without a parent. VideoChromeClient takes these views
            // in its own order and rearranges them for its superclass.
            val loadingView = layoutInflater.inflate(R.layout.view_loading_video, null)
            webChromeClient = VideoChromeClient(
                    this@MainActivityWithFullScreenWebVideo, loadingView, binding.appBar.content.nonVideoLayout,
                    binding.appBar.content.fullscreenLayout, binding.appBar.content.webView)
            // Entering fullscreen hides the action bar and sets the fullscreen and keep-screen-on
            // window flags. Leaving it shows the bar and clears both flags with an
            // and-with-inverse mask, which keeps every other flag bit. Each case then posts a
            // follow-up system-UI task 300 ms later on messageHandler.
            webChromeClient.setFullscreenListener(object : VideoEnabledWebChromeClient.ToggleFullscreenListener {
                override fun onToggleFullscreen(enabled: Boolean) {

                    if (enabled) {
                        this@MainActivityWithFullScreenWebVideo.supportActionBar?.hide() // Hide ActionBar (compat)
                        val attributes = this@MainActivityWithFullScreenWebVideo.window.attributes
                        @Suppress("DEPRECATION")
                        attributes.flags = attributes.flags or
                                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        this@MainActivityWithFullScreenWebVideo.window.attributes = attributes
                        messageHandler.postDelayed(VideoImmersiveModeEnabler(this@MainActivityWithFullScreenWebVideo), 300)
                    }
                    else {
                        this@MainActivityWithFullScreenWebVideo.supportActionBar?.show() // Show ActionBar (compat)
                        val attributes = this@MainActivityWithFullScreenWebVideo.window.attributes
                        @Suppress("DEPRECATION")
                        attributes.flags = attributes.flags and
                                WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() and
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                        this@MainActivityWithFullScreenWebVideo.window.attributes = attributes
                        messageHandler.postDelayed(VideoShowSystemUiTask(this@MainActivityWithFullScreenWebVideo), 300)
                    }

                }
            })

            it.webChromeClient = webChromeClient

            // Both listeners receive the activity itself. The touch fields below are @JvmField, so
            // they are plain public fields with no getters.
            it.setDownloadListener(DownloadStartListener2(this@MainActivityWithFullScreenWebVideo))

            it.setOnTouchListener(SwipeActionBarTouchListener(this))

        }

    }

    /**
     * A MessageHandler bound to the main looper, created in initData.
     */
    lateinit var messageHandler: Handler

    /**
     * Set by VideoChromeClient when an error title appears with history behind it. It makes the
     * next back step skip two entries and stops JsObject from checking the page source again.
     */
    var backSkip = false
    /**
     * Set before a drawer navigation and consumed by the next onPageFinished.
     */
    var pendingClearHistory = false
    /**
     * Non-null only while the home-URL timeout is pending; cancelTimeout cancels it and sets it
     * back to null.
     */
    var timeoutTimer: Timer? = null

    /**
     * With backSkip set, it cancels any timeout, clears the flag so only one back press is
     * affected, and moves two entries back. For example, current index 3 lands on index 1.
     * Otherwise it takes a normal single step back.
     */
    fun goBackInHistory() {
        if (backSkip) {
            cancelTimeout()
            backSkip = false // 下一次不用再跳过
            binding.appBar.content.webView.let {
                val wbfList = it.copyBackForwardList()
                var i = wbfList.currentIndex
                while (i >= 0) {
                    val wbfItem = wbfList.getItemAtIndex(i--)
                }
            }

            binding.appBar.content.webView.goBackOrForward(-2) // 跳过一级历史
        }
        else {
            binding.appBar.content.webView.goBack()
        }
    }

    /**
     * A timer is created only if none is pending, so repeated calls never stack timeouts. If no
     * onPageFinished or other cancelTimeout call arrives within 20000 ms, VideoHomeUrlTimeoutTask
     * runs on the Timer's own background thread, not the main thread.
     */
    fun showWebPage(homeUrl: String) {
        if (timeoutTimer == null) {
            timeoutTimer = Timer()
            timeoutTimer?.schedule(VideoHomeUrlTimeoutTask(this), 20000L)
        }

        binding.appBar.content.progressBar.visibility = View.VISIBLE

        binding.appBar.content.webView.loadUrl(homeUrl)
    }


    /**
     * Created on first enable and reused on later registrations.
     */
    private var usbReceiver: UsbStateReceiver? = null

    /**
     * messageHandler is created before anything else because postMessageCode and the fullscreen
     * listener depend on it. menuGroups is emptied so the drawer is rebuilt only from freshly
     * loaded data.
     */
    override fun initData() {
        menuGroups.clear()
        messageHandler = MessageHandler(this)

        setUsbReceiverEnabled(true)

        if (NetworkUtils.isNetworkAvailable(this)) {
            binding.appBar.incLoadingData.root.visibility = View.VISIBLE
            // HomeUrlFetcher runs on a separate thread. The loading overlay shown above stays
            // visible until hideWaitingDialog runs.
            Thread(HomeUrlFetcher(this)).start()
        }
        else {
            AppUtils.showMessage(this, "提示", "没有网络连接！",
                onDismiss = FinishVideoLambda(this)
            )
        }
    }

    /**
     * Set true when a page finishes, when loading is stopped from the menu, or when a load fails
     * for lack of network. Save as PDF refuses to run while it is false.
     */
    var pageFinished = false

    /**
     * Unregisters the USB receiver and tears down the WebView, then kills the app's own process.
     * Anything else running in that process, such as download work, ends with it.
     */
    override fun onDestroy() {
        super.onDestroy()
        setUsbReceiverEnabled(false)
        binding.appBar.content.webView.stopLoading()
        binding.appBar.content.webView.clearCache(true)
        binding.appBar.content.webView.destroy()
        Process.killProcess(Process.myPid())
    }

    /**
     * Forwards the activity lifecycle to the WebView so it pauses and resumes its processing
     * together with the screen.
     */
    override fun onPause() {
        super.onPause()
        binding.appBar.content.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.appBar.content.webView.onResume()
    }

    /**
     * The folder-selection item shows only when FileManager reports scoped storage. The test item
     * is always hidden, and findItem for it must not return null, so the menu resource has to
     * contain it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        if (!FileManager.isScopedStorage)
            menu.findItem(R.id.action_select_app_path)?.isVisible = false
        menu.findItem(R.id.action_test).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_select_app_path -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29 and higher it sets pendingTreeRequest before requesting folder
                    // access. On older systems the click is still consumed but nothing happens.
                    pendingTreeRequest = true
                    requestTreeAccess()
                }
                true
            }
            R.id.action_clear_cache -> {
                // Passing false clears only the in-memory cache and leaves disk files alone.
                binding.appBar.content.webView.clearCache(false)
                true
            }
            R.id.action_reload -> {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    cancelTimeout()
                    AppUtils.showToast(this, "正在从新加载，请稍候……", false)
                    binding.appBar.content.webView.reload()
                }
                else {
                    postMessageCode(NO_NETWORK)
                }
                true
            }
            R.id.action_update -> {
                // Lowering shouldShowError makes the next NETWORK_ERROR or NO_NETWORK message show
                // its update-specific text. Those handlers set it back to true. With a network,
                // CHECK_UPDATE is handled like UPDATE_LINK_ERROR.
                shouldShowError = false
                postMessageCode(
                        (if (NetworkUtils.isNetworkAvailable(applicationContext)) CHECK_UPDATE else NO_NETWORK)
                )
                true
            }
            R.id.action_stop_loading -> {
                cancelTimeout()
                binding.appBar.content.webView.stopLoading()
                pageFinished = true
                true
            }
            R.id.action_about -> {
                AppUtils.showMessage(this, "提示", "聚缘阁（Android版）\nV" + getString(R.string.version_name))
                true
            }
            R.id.action_exit -> {
                AppUtils.showConfirm(this, "提示", "真的要退出吗?", onConfirm = {
                    this@MainActivityWithFullScreenWebVideo.finish()
                })
                true
            }
            // Below API 19 the feature is refused, and until pageFinished is set the user is told
            // to wait. API 19–20 use the adapter without a job name; API 21 and higher name the
            // job after currentTitle, or a placeholder text when the title is empty.
            R.id.action_save_as_pdf -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    AppUtils.showMessage(this, "提示", "此功能暂仅限于Android4.4及以上操作系统！")
                }
                else if (!pageFinished) {
                    AppUtils.showToast(this, "请等待网页加载完毕后再保存。")
                }
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    val pm = getSystemService(Activity.PRINT_SERVICE) as PrintManager
                    val printAdapter = binding.appBar.content.webView.createPrintDocumentAdapter()
                    pm.print("保存网页为PDF文件", printAdapter, null)
                }
                else {
                    val pm = getSystemService(Activity.PRINT_SERVICE) as PrintManager
                    val jobName = if (currentTitle.isEmpty()) "自己输入网页标题" else currentTitle
                    val printAdapter = binding.appBar.content.webView.createPrintDocumentAdapter(jobName)
                    pm.print("保存网页为PDF文件", printAdapter, null)
                }
                true
            }
            R.id.action_test -> {
                val fileName = "jygV2.6.2020042101.apk"
                println("sha1($fileName) = " + FileManager.instance.sha1Of("聚缘阁/Download/$fileName"))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back presses are handled in priority order: close the open drawer, leave fullscreen video,
     * step back through history, and only then ask to exit. The exit prompt adds the count from
     * ResourceRegistry.countUnknownResources when it is above zero. On confirm it stops the
     * download service and finishes 200 ms later through a main-looper handler.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
        else if (webChromeClient.isVideoFullscreen) {
            webChromeClient.onHideCustomView()
        }
        else if (binding.appBar.content.webView.canGoBack()) {
            goBackInHistory()
        }
        else {
            val uct = ResourceRegistry.countUnknownResources()
            AppUtils.showConfirm(this, message = "真的要退出吗？" + if (uct > 0)
                "目前尚有 $uct 个文件正在下载，如果退出将取消所有下载任务。" else "",
                onConfirm = {
                    stopDownloadService()
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(FinishActivityRunnable(this), 200)
                }
            )
        }
    }

    /**
     * Maps a group name to its link items in insertion order. MENU_LOADED builds the drawer from
     * it in that order, and onNavigationItemSelected looks up clicked ids in it.
     */
    val menuGroups = LinkedHashMap<String, List<MenuItemData>>()

    /**
     * A drawer item whose url equals this value takes the QR branch instead of being loaded as a
     * page.
     */
    val apkFileName = "j.apk"

    /**
     * Held in encoded form; READ_HOME_URL_FINISHED Base64-decodes it twice before loading.
     */
    @JvmField var homeUrl = ""

    var firstRun = true

    var currentTitle = ""

    /**
     * Ids of 900 and above are group headers; returning false leaves them unselected and the
     * drawer open. Any other id is looked up across all groups, and the first item with that id
     * supplies the url, or an empty string if none matches. For example, with groups Main [1, 2]
     * and K [3], id 3 yields K's url.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        if (id >= PARENT_MENU_FIRST_ID) {
            return false
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The current load is stopped and the disk cache cleared too before switching to
            // another link.
            binding.appBar.content.webView.stopLoading()
            binding.appBar.content.webView.clearCache(true)
            val url = menuGroups.entries.asSequence()
                    .flatMap { entry ->
                        entry.value.asSequence().filter { id == it.id }
                        .map { it.url }
                    }
                    .firstOrNull()
                    ?:""
            if (url.isEmpty()) {
                AppUtils.showMessage(this, "提示", "连接出错！")
            }
            else if (url == apkFileName) {
                // QR_SHARE_ENABLED is a false constant, so this branch always ends with the toast.
                if (!QR_SHARE_ENABLED) {
                    AppUtils.showToast(this, "程序更新链接出现错误！")
                }
                else {
                    val view = LayoutInflater.from(this).inflate(R.layout.layout_show_info, null)
                    val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
                    val tvInfo = view.findViewById<TextView>(R.id.tvInfo)
                    val ivImage = view.findViewById<ImageView>(R.id.ivImage)
                    tvMessage.visibility = View.GONE
                    tvInfo.visibility = View.GONE
                    ivImage.visibility = View.VISIBLE
                    val link = String(Base64.decode(String(Base64.decode("", Base64.DEFAULT)), Base64.DEFAULT))
                    if (link.isEmpty()) {
                        AppUtils.showToast(MyApp.getAppContext(), "二维码连接无效！")
                    }
                    else {
                        val filePath = MyApp.getAppContext().filesDir.absolutePath + File.separator + "qr.jpg"
                        if (!File(filePath).exists()) {
                            val content = link.trim()
                            val created = try {
                                if (content.isNotEmpty()) {
                                    val hints = HashMap<EncodeHintType, Any>()
                                    hints[EncodeHintType.CHARACTER_SET] = "utf-8"
                                    hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                                    hints[EncodeHintType.MARGIN] = 0
                                    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 128, 128, hints)
                                    val pixels = IntArray(128 * 128)
                                    for (y in 0 until 128) {
                                        for (x in 0 until 128) {
                                            pixels[y * 128 + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                                        }
                                    }
                                    val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
                                    bitmap?.setPixels(pixels, 0, 128, 0, 0, 128, 128)
                                    bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                            FileOutputStream(filePath))
                                }
                                else {
                                    false
                                }
                            } catch (e: WriterException) {
                                false
                            } catch (e: IOException) {
                                false
                            }
                            if (created) {
                                AppUtils.showToast(MyApp.getAppContext(), "生成二维码失败！")
                            }
                        }
                        ivImage.setImageBitmap(BitmapFactory.decodeFile(filePath))
                    }
                    ivImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.qcode, theme))
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("二维码")
                    builder.setView(view)
                    builder.setPositiveButton("分享", ShareClickListener(this, ""))
                    builder.setNegativeButton("取消", NoOpDialogClickListener.instance)
                    builder.show().setCanceledOnTouchOutside(false)
                }
            }
            else {
                // Cancels any pending home-URL timeout and shows the progress bar before loading
                // the target.
                cancelTimeout()
                AppUtils.showToast(this, "正在打开网页...")
                pendingClearHistory = true // 清除历史记录, 使[返回]按钮直接退出程序。
                binding.appBar.content.progressBar.visibility = View.VISIBLE

                // Drawer urls are stored encoded twice, like homeUrl. Input that is not valid
                // Base64 makes decode throw IllegalArgumentException, which nothing here catches.
                val actualUrl = String(Base64.decode(String(Base64.decode(url, Base64.DEFAULT)), Base64.DEFAULT))
                binding.appBar.content.webView.loadUrl(actualUrl)
            }
        }
        else {
            postMessageCode(NO_NETWORK)
        }
        // Reached after every non-header click, including the no-network case, so the drawer
        // always closes and the item counts as handled.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Touch-tracking state written by recordTouch and exposed as plain public fields.
     */
    @JvmField var downX: Float = 0F
    @JvmField var downY: Float = 0F
    @JvmField var lastX: Float = 0F
    @JvmField var lastY: Float = 0F
    @JvmField var posX: Float = 0F
    @JvmField var posY: Float = 0F
    @JvmField var touchTime: Long = 0L
    @JvmField var touchMoved = false

    /**
     * Starts a new gesture: the down point and the last point both take the event position, the
     * time comes from the event, and touchMoved resets. posX and posY are left unchanged.
     */
    fun recordTouch(event: MotionEvent) {
        downX = event.x
        downY = event.y
        lastX = event.x
        lastY = event.y
        touchTime = event.eventTime
        touchMoved = false
    }

    /**
     * A nested class rather than inner, holding the activity through a WeakReference so queued
     * messages do not keep a destroyed activity alive. It runs on the main looper, so every branch
     * may touch views directly.
     */
    class MessageHandler(activity: Activity) : Handler(Looper.getMainLooper()) {
        private val activityRef: WeakReference<Activity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            if (activityRef.get() == null) return
            val activity = activityRef.get() as MainActivityWithFullScreenWebVideo?
            if (activity != null) {
                when (msg.what) {
                    // Each map entry gets its own groupId and order equal to its position. "Main"
                    // items go in without a header. Any other group first gets a non-checkable
                    // header with id index+900 titled with the key, then its items indented by two
                    // spaces. For example, {"Main": [a, b], "K": [c]} gives a and b in group 0,
                    // then header 901 "K" and "  c" in group 1.
                    MENU_LOADED -> {
                        val menu = activity.binding.navigationView.menu
                        var index = 0
                        var groupId = 0
                        var order = 0
                        for ((key, value) in activity.menuGroups) {
                            if (key == "Main") {
                                for (entry in value) {
                                    menu.add(groupId, entry.id, order, entry.title)
                                }
                            }
                            else {
                                menu.add(groupId, index + PARENT_MENU_FIRST_ID, order, key)
                                menu.getItem(menu.size() - 1).isCheckable = false
                                for (entry in value) {
                                    menu.add(groupId, entry.id, order, "  " + entry.title)
                                }
                            }
                            groupId++
                            order++
                            index++
                        }
                        // Hiding the overlay is posted as a message instead of done directly, so
                        // it runs after any messages already queued.
                        activity.postMessageCode(HIDE_WAITING_DIALOG)
                    }
                    READ_TIMEOUT -> {
                        activity.hideWaitingDialog()
                        AppUtils.showToast(activity, "访问超时，请另选时间再次尝试！")
                    }
                    UPDATE_LINK_ERROR, CHECK_UPDATE -> AppUtils.showToast(activity, "程序更新链接出现错误！")
                    // shouldShowError chooses between the network-error confirm dialog and a
                    // no-update notice. Cancelling the dialog runs StopFullScreenVideoAction with
                    // 0. Resetting the flag afterwards means a false value from the update menu
                    // affects only this one message.
                    NETWORK_ERROR -> {
                        activity.hideWaitingDialog()
                        if (activity.shouldShowError) {
                            val info = activity.resources.getString(R.string.net_error_info)
                            AppUtils.showConfirm(activity, "提示", info,
                                    onConfirm = NoOpLambda.INSTANCE,
                                    onCancel = StopFullScreenVideoAction(0, activity))
                        }
                        else {
                            AppUtils.showMessage(activity, "提示", "暂时没有要更新的程序。")
                        }
                        activity.shouldShowError = true
                    }
                    // Blanks the WebView, then shows either the general no-network text or the
                    // update-failure text depending on shouldShowError, and resets that flag to
                    // true.
                    NO_NETWORK -> {
                        activity.binding.appBar.content.webView.loadUrl("")
                        activity.hideWaitingDialog()
                        if (activity.shouldShowError) {
                            AppUtils.showMessage(activity, "错误", activity.getString(R.string.net_unvailable_info))
                        }
                        else {
                            AppUtils.showMessage(activity, "提示", "由于网络问题导致更新失败，请稍候再尝试。")
                        }
                        activity.shouldShowError = true
                    }
                    // Reads the "info" string from the message's data bundle; a missing value
                    // gives an empty toast. postMessageCode cannot attach data, so this code must
                    // be sent some other way.
                    SHOW_INFO -> {
                        AppUtils.showToast(activity, msg.data.getString("info") ?: "", false)
                    }
                    DATA_LOAD_FAILED -> {
                        activity.hideWaitingDialog()
                        AppUtils.showMessage(activity, "提示", "数据加载失败，请另换时间尝试！",
                                onDismiss = StopFullScreenVideoAction(1, activity))
                    }
                    INVALID_HOME_URL -> {
                        activity.hideWaitingDialog()
                        AppUtils.showToast(activity, "无效主页链接！")
                    }
                    HIDE_WAITING_DIALOG -> activity.hideWaitingDialog()
                    NETWORK_UNAVAILABLE -> {
                        activity.hideWaitingDialog()
                        AppUtils.showMessage(activity, "错误",
                                activity.resources.getString(R.string.net_unvailable_info))
                    }
                    // A non-empty homeUrl is decoded twice and opened through showWebPage, which
                    // also starts the 20 s timeout. An empty homeUrl shows a message whose
                    // dismissal runs StopFullScreenVideoAction with 2.
                    READ_HOME_URL_FINISHED -> {
                        activity.hideWaitingDialog()
                        if (activity.homeUrl.isNotEmpty()) {
                            activity.showWebPage(String(Base64.decode(
                                    String(Base64.decode(activity.homeUrl, Base64.DEFAULT)), Base64.DEFAULT)))
                        }
                        else {
                            AppUtils.showMessage(activity, message = "无效主页链接！程序即将退出。",
                                    onDismiss = StopFullScreenVideoAction(2, activity))
                        }
                    }
                    else -> {}
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Only the code is sent. Handler delivery lets this be called from any thread, and the code is
     * always handled on the main thread, but messageHandler must already be set.
     */
    fun postMessageCode(code: Int) {
        val msg = Message()
        msg.what = code
        messageHandler.sendMessage(msg)
    }

    fun setActionBarVisible(visible: Boolean) {
        if (visible)
            supportActionBar?.show()
        else
            supportActionBar?.hide()
    }

    /**
     * Hides only the loading-data overlay; the page progress bar is controlled separately.
     */
    fun hideWaitingDialog() {
        binding.appBar.incLoadingData.root.visibility = View.GONE
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is set back to null to let
     * the next showWebPage create a fresh timer. purge drops the cancelled task from the queue.
     */
    fun cancelTimeout() {
        hideWaitingDialog()
        timeoutTimer?.cancel()
        timeoutTimer?.purge()
        timeoutTimer = null
    }

    /**
     * True by default; the update menu lowers it for one following network message.
     */
    var shouldShowError = true
    @JvmField var actionBarToggleAllowed = true

    /**
     * Replaces the page with the given markup. loadData has no base URL, so relative links in that
     * markup have nothing to resolve against.
     */
    fun loadHtmlData(html: String) {
        binding.appBar.content.webView.loadData(html, "text/html; charset=UTF-8", "utf-8")
    }

    /**
     * Stepping backwards goes through goBackInHistory, so a pending backSkip is honoured here too.
     * When the move is impossible, a short toast is shown instead.
     */
    fun navigateWebView(forward: Boolean) {
        if (forward) {
            if (binding.appBar.content.webView.canGoForward())
                binding.appBar.content.webView.goForward()
            else
                AppUtils.showToast(this, "对不起， 您现在不能前进。", false)
        }
        else {
            if (binding.appBar.content.webView.canGoBack())
                goBackInHistory()
            else
                AppUtils.showToast(this, "对不起， 您现在不能后退。", false)
        }
    }

    // Sets the page title to a fixed error title and masks the given text in the HTML.
    fun maskErrorHtml(html: String, text: String): String {
        val doc = AppUtils.parseHtml(html)
        doc.title("网络错误2")
        // String.replace changes every occurrence of text in the serialized document, including
        // inside tags and attributes. An empty text would put the mask between every pair of
        // characters.
        return doc.html().replace(text, "***")
    }

    /**
     * Each true call registers the same receiver object again. A false call unregisters it but
     * keeps the reference for reuse.
     */
    private fun setUsbReceiverEnabled(value: Boolean) {
        if (value) {
            if (usbReceiver == null)
                usbReceiver = UsbStateReceiver()
            val mFilter = IntentFilter()
            // 下面这个是在USB连接、断开时都会收到的广播
            mFilter.addAction("android.hardware.usb.action.USB_STATE")
            registerReceiver(usbReceiver, mFilter)
        } else {
            usbReceiver?.also { unregisterReceiver(it) }
        }
    }


    /**
     * Inner so it can call finish. A broadcast with connected set to true finishes the activity,
     * which goes on through onDestroy to end the process. Broadcasts without extras or with
     * connected false are ignored.
     */
    private inner class UsbStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if (action == "android.hardware.usb.action.USB_STATE") {
                // 打开USB连接时，“intent.extras.getBoolean("connected")”应为 true；
                // 断开USB连接时，“intent.extras.getBoolean("connected")”应为 false。
                if (intent.extras == null)
                    return
            else if (intent.extras?.getBoolean("connected") ?: false)
                    finish()
            }
        }
    }

    /**
     * Message codes handled by MessageHandler. PARENT_MENU_FIRST_ID is the base for drawer header
     * ids, so real link item ids must stay below 900 to be selectable.
     */
    companion object {
        const val MENU_LOADED = 257
        const val READ_TIMEOUT = 273
        const val UPDATE_LINK_ERROR = 274
        const val CHECK_UPDATE = 275
        const val NETWORK_ERROR = 276
        const val NO_NETWORK = 277
        const val SHOW_INFO = 278
        const val DATA_LOAD_FAILED = 295
        const val INVALID_HOME_URL = 305
        const val HIDE_WAITING_DIALOG = 306
        const val NETWORK_UNAVAILABLE = 307
        const val READ_HOME_URL_FINISHED = 309

        const val PARENT_MENU_FIRST_ID = 900

        private const val QR_SHARE_ENABLED = false
    }

}
