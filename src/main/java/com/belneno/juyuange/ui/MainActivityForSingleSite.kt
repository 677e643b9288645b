/*
 * Shows one web site in a WebView inside an activity whose lifecycle hooks are overridden from
 * BaseActivity. getContentView must assign binding before initViews and initData read it:
 * initViews sets up the WebView, its client and a video-capable chrome client, and initData
 * creates the main-looper MessageHandler, registers a USB-state receiver and, with a network, runs
 * EnUrlLoader on a background thread. Background work and callbacks report back through
 * sendMessageWhat, and MessageHandler turns each code into dialogs, toasts or a home-page load.
 * The menu handlers, WebView callbacks and handler all read and write pageLoaded, needsErrorSkip,
 * updateRequested, currentTitle and timeoutTimer. loadHomePage arms a 20-second timeout that a
 * finished page, stop, reload or return-home cancels.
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
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.print.PrintManager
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
import android.widget.RelativeLayout

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.LinearLayoutCompat

import com.belneno.juyuange.R
import com.belneno.juyuange.databinding.AppBarMainWithFullscreenWebVideoBinding
import com.belneno.juyuange.notification.ui.base.BaseActivity
import com.belneno.juyuange.util.VideoEnabledWebView
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.CHECK_UPDATE
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.DATA_LOAD_FAILED
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.HIDE_WAITING_DIALOG
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.INVALID_HOME_URL
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.MENU_LOADED
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.NETWORK_ERROR
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.NETWORK_UNAVAILABLE
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.NO_NETWORK
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.READ_HOME_URL_FINISHED
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.READ_TIMEOUT
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.SHOW_INFO
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo.Companion.UPDATE_LINK_ERROR

import unnamed.StopSingleSiteAction
import app.task.AppConstants
import app.ui.callback.DownloadStartListener
import app.ui.callback.EnUrlLoader
import app.ui.callback.ErrorPageCheckTask
import app.ui.callback.FinishActivityTask
import app.ui.callback.FinishSiteLambda
import app.ui.callback.ShowSystemUiTask
import app.ui.callback.HomeUrlTimeoutTask
import app.ui.callback.ImmersiveModeEnabler
import app.ui.callback.SwipeActionBarListener
import app.ui.callback.UnitLambda
import app.ui.callback.WebErrorReportTask
import app.download.ResourceRegistry
import app.core.base.model.MenuItemData
import app.util.NetworkUtils
import app.core.base.util.VideoEnabledWebChromeClient
import app.ui.dialog.AppUtils
import app.storage.files.FileManager

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.regex.Pattern

/**
 * 单网页浏览模式（聚缘阁）
 *  --- 单浏览页面
 */
class MainActivityForSingleSite : BaseActivity() {

    /**
     * Stored by onCreateOptionsMenu so READ_HOME_URL_FINISHED can show the return-home item; while
     * it is still null the null-aware call skips that step.
     */
    var optionsMenu : Menu? = null
    lateinit var binding: AppBarMainWithFullscreenWebVideoBinding
    lateinit var webChromeClient: VideoEnabledWebChromeClient

    /**
     * When true, the next onPageFinished clears the WebView back/forward history and resets the
     * flag, so it affects a single load only.
     */
    var clearHistoryOnLoad = false
    @JvmField var sourceNumber = 1
    /**
     * Starts empty. READ_HOME_URL_FINISHED treats an empty value as invalid and exits through
     * StopSingleSiteAction(2), return-home does nothing while it is empty, and handleReceivedError
     * compares failing URLs against it by exact equality.
     */
    @JvmField var homeUrl = ""
    /**
     * Non-null only while a home-page load is timed. loadHomePage creates it only when it is null,
     * so repeat calls during a load add no second timer; cancelTimeoutTimer cancels it, purges it
     * and nulls it.
     */
    var timeoutTimer: Timer? = null
    /**
     * Set when an error-like title appears on a page with history behind it. While it is true,
     * JsObject.showSource skips its own check, and goBackSkippingError consumes it to jump past
     * the error entries instead of taking one plain step back.
     */
    var needsErrorSkip = false
    @JvmField var actionBarToggleAllowed = true
    /**
     * Insertion-ordered map that initData clears before data loading begins.
     */
    var menuItemsByGroup = LinkedHashMap<String, List<MenuItemData>>()
    /**
     * Cleared at each page start and rebuilt in onReceivedTitle; the PDF export uses it as the
     * document name, with a fixed placeholder when it is empty.
     */
    var currentTitle = ""

    /**
     * 定义一个消息处理实例
     */
    lateinit var messageHandler : Handler

    /**
     * Main-looper handler that turns codes sent through sendMessageWhat into UI actions. It holds
     * the activity only through a weak reference, so queued or delayed messages do not keep a
     * destroyed activity alive; once the reference is cleared, each message is dropped.
     */
    class MessageHandler(activity : Activity) :
        Handler(Looper.getMainLooper()) {

        val activityRef : WeakReference<Activity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            if(activityRef.get() == null) {
                return
            }

            // The cast relies on the handler having been built with this activity, which initData
            // does.
            val act = activityRef.get() as MainActivityForSingleSite?

            if (act != null){
                when (msg.what){
                    HIDE_WAITING_DIALOG -> act.hideWaitingDialog()
                    NETWORK_UNAVAILABLE -> {
                        act.hideWaitingDialog()
                        AppUtils.showMessage(
                            act
                            , "错误"
                            , act.resources.getString(R.string.net_unvailable_info)
                            , null
                            , null
                        )
                    }

                    READ_TIMEOUT -> {
                        act.hideWaitingDialog()
                        AppUtils.showToast(
                            act
                            , "访问超时，请另选时间再次尝试！"
                        )
                    }

                    DATA_LOAD_FAILED -> {
                        act.hideWaitingDialog()
                        AppUtils.showMessage(
                            act
                            , "提示"
                            , "数据加载失败，请另换时间尝试！"
                            , null
                            , StopSingleSiteAction(1, act)
                        )
                    }

                    // Both codes show the same toast. The update menu sends CHECK_UPDATE when a
                    // network is available, and that path leaves updateRequested false.
                    UPDATE_LINK_ERROR, CHECK_UPDATE -> {
                        AppUtils.showToast(
                            act
                            , "程序更新链接出现错误！"
                        )
                    }
                    // updateRequested is false only after the update menu cleared it. So a
                    // user-started check gets the plain nothing-to-update note, while any other
                    // sender gets a confirm whose cancel runs StopSingleSiteAction(0).
                    NETWORK_ERROR -> {
                        act.hideWaitingDialog()
                        if (act.updateRequested) {
                            AppUtils.showConfirm(
                                act
                                , "提示"
                                , act.resources.getString(R.string.net_error_info)
                                , null
                                , UnitLambda.INSTANCE
                                , onCancel = StopSingleSiteAction(0, act)
                            )
                        } else {
                            //通过"检查更新"菜单项更新时
                            AppUtils.showMessage(
                                act
                                , "提示"
                                , "暂时没有要更新的程序。"
                            )
                        }
                        // Restores the default so the next NETWORK_ERROR or NO_NETWORK is treated
                        // as not started from the update menu.
                        act.updateRequested = true
                    }
                    // Blanks the WebView before reporting, then picks the wording by
                    // updateRequested. The reload menu leaves the flag true and gets the generic
                    // no-network error; the update menu clears it first and gets the update-failed
                    // note.
                    NO_NETWORK -> {
                        act.binding.content.webView.loadUrl("")
                        act.hideWaitingDialog()
                        if (act.updateRequested) {
                            AppUtils.showMessage(
                                act
                                , "错误"
                                , act.getString(R.string.net_unvailable_info)
                            )
                        } else {
                            AppUtils.showMessage(
                                act
                                , "提示"
                                , "由于网络问题导致更新失败，请稍候再尝试。"
                            )
                        }
                        act.updateRequested = true
                    }

                    // With a non-empty homeUrl it reveals return-home and starts the timed load;
                    // with an empty one it explains and exits through StopSingleSiteAction(2).
                    READ_HOME_URL_FINISHED -> {
                        act.hideWaitingDialog()

                        // 显示返回首页菜单项
                        val menuReturnHome =
                            act.optionsMenu?.findItem(R.id.action_return_home)
                        menuReturnHome?.isVisible = true

                        if (act.homeUrl.isNotEmpty()) {
                            act.loadHomePage(act.homeUrl)
                        } else {
                            AppUtils.showMessage(
                                act
                                , null
                                , "无效主页链接！程序即将退出。"
                                , null
                                , StopSingleSiteAction(2, act)
                            )
                        }
                    }

                    INVALID_HOME_URL -> {
                        act.hideWaitingDialog()
                        AppUtils.showToast(
                            act
                            , "无效主页链接！"
                        )
                    }

                    // Relays the code as INVALID_HOME_URL by queueing a new message, so it is
                    // handled on a later pass of the queue rather than inline.
                    MENU_LOADED -> {
                        act.sendMessageWhat(INVALID_HOME_URL)
                    }
                    
                    // Reads the text under the bundle key info. sendMessageWhat attaches no
                    // bundle, so this code needs a sender that builds its own Message; a missing
                    // value shows an empty toast.
                    SHOW_INFO -> {
                        AppUtils.showToast(
                            act
                            , msg.data.getString("info") ?: ""
                            , false
                        )
                    }
                    else -> { }
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * 监听usb是否连接
     */
    var usbReceiver: UsbStateReceiver? = null
    var pageLoaded = false

    /**
     * Inflates the main menu and keeps a reference to it. The path-selection item is hidden unless
     * FileManager reports scoped storage, and the update and test items are always hidden.
     * findItem for those two is not null-checked, so the menu resource must define both.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        optionsMenu = menu
        if (!FileManager.isScopedStorage){
            val menuSelDefPath =
                menu.findItem(R.id.action_select_app_path)
            menuSelDefPath?.isVisible = false
        }

        val menuUpdate = menu.findItem(R.id.action_update)
        menuUpdate.isVisible = false

        val menuTest = menu.findItem(R.id.action_test)
        menuTest.isVisible = false

        return true
    }

    /**
     * 菜单点击事件响应
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Each handled id returns true to mark the click consumed; other ids go to the superclass.
        return when (item.itemId) {
            R.id.action_about -> {
                AppUtils.showMessage(
                    this
                    , "提示"
                    , "聚缘阁（Android版）\nV${getString(R.string.version_name)}"
                    , null
                    , null
                )
                true
            }

            R.id.action_exit -> {
                AppUtils.showConfirm(
                    this
                    , "提示"
                    , "真的要退出吗?"
                    , null
                    , { finish() }
                )
                true
            }

            // Stopping also cancels the timeout and marks the page as loaded, which unlocks PDF
            // export for a partially loaded page.
            R.id.action_stop_loading -> {
                cancelTimeoutTimer()
                binding.content.webView.stopLoading()
                pageLoaded = true
                true
            }

            // With an empty homeUrl the click is consumed and nothing happens. Otherwise any
            // running timer is cancelled first, because loadHomePage arms a fresh 20-second timer
            // only when none exists.
            R.id.action_return_home -> {
                if (homeUrl.isEmpty()) true else {
                    cancelTimeoutTimer()
                    AppUtils.showToast(
                        this
                        , "正在加载首页，请稍候..."
                    )
                    loadHomePage(homeUrl)
                    true
                }
            }

            // false keeps the disk files and clears only the in-memory cache; onDestroy clears
            // both.
            R.id.action_clear_cache -> {
                binding.content.webView.clearCache(false)
                true
            }

            // Prints the hash of a fixed download path to standard output; onCreateOptionsMenu
            // hides this item.
            R.id.action_test ->{
                println("sha1(jygV2.6.2020042101.apk) = ${FileManager.instance.sha1Of("聚缘阁/Download/jygV2.6.2020042101.apk")}")
                true
            }

            // Clearing updateRequested marks the next NETWORK_ERROR or NO_NETWORK as started by
            // the user, which changes the wording MessageHandler picks; handling either code sets
            // the flag back to true.
            R.id.action_update -> {
                /**更新本程序方法提示**/
                updateRequested = false
                if (NetworkUtils.isNetworkAvailable(applicationContext))
                    sendMessageWhat(CHECK_UPDATE)
                else
                    sendMessageWhat(NO_NETWORK)
                true
            }

            // Without a network it sends NO_NETWORK instead of reloading. Otherwise it cancels the
            // timer first; reload arms no new timer.
            R.id.action_reload -> {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    sendMessageWhat(NO_NETWORK)
                } else {
                    cancelTimeoutTimer()
                    AppUtils.showToast(
                        this, "正在从新加载，请稍候……", false
                    )
                    binding.content.webView.reload()
                }
                true
            }


            // Printing needs API 19. On 19 and 20 the no-argument createPrintDocumentAdapter is
            // used; from 21 on, the overload taking a document name is used, fed from
            // currentTitle. In both cases the adapter goes to PrintManager, and the export is
            // refused until pageLoaded is true.
            R.id.action_save_as_pdf -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    AppUtils.showMessage(
                        this, "提示", "此功能暂仅限于Android4.4及以上操作系统！"
                        , null, null
                    )
                    true
                } else {
                    if (pageLoaded) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                        ) {
                            val printManager =
                                getSystemService(PRINT_SERVICE) as PrintManager
                            val printAdapter =
                                binding.content.webView.createPrintDocumentAdapter()
                            printManager.print(
                                "保存网页为PDF文件",
                                printAdapter, null
                            )
                        } else {
                            val printManager =
                                getSystemService(PRINT_SERVICE) as PrintManager
                            val printAdapter = binding.content.webView.createPrintDocumentAdapter(
                                if (currentTitle.isNotEmpty()) currentTitle else "自己输入网页标题"
                            )
                            printManager.print(
                                "保存网页为PDF文件",
                                printAdapter, null
                            )
                        }
                    } else {
                        AppUtils.showToast(
                            this,
                            "请等待网页加载完毕后再保存。"
                        )
                    }

                    true
                }
            }

            // From API 29 the flag is set before requestTreeAccess is called; on older versions
            // the click is consumed with no effect.
            R.id.action_select_app_path -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    pendingTreeRequest = true
                    requestTreeAccess()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        binding.content.webView.onPause()   // 暂停网页中正在播放的视频
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Creates messageHandler, so no sendMessageWhat call may happen before this. It registers
        // the USB receiver that onDestroy unregisters and, with a network, shows the loading
        // overlay before starting EnUrlLoader on a plain thread. hideWaitingDialog removes the
        // overlay and is called by cancelTimeoutTimer and by many handler codes; without a network
        // a message is shown whose action is FinishSiteLambda.
        menuItemsByGroup.clear()

        messageHandler = MessageHandler(this)

        //usb连接监测
        registerUsbReceiver(true)

        //取得菜单项数据列表
        if (NetworkUtils.isNetworkAvailable(this)) {
            binding.incLoadingData.root.visibility = View.VISIBLE
            Thread(EnUrlLoader(this)).start()
        } else
            AppUtils.showMessage(
                this
                , "提示"
                , "没有网络连接！"
                , null
                , FinishSiteLambda(this)
            )
    }

    /**
     * 获取内容视图
     */
    override fun getContentView(): View {
        // Assigns binding, which initViews, initData and every handler read, so this must run
        // before any of them.
        binding =
            AppBarMainWithFullscreenWebVideoBinding
                .bind(
                    layoutInflater.inflate(
                        R.layout.app_bar_main_with_fullscreen_web_video, null
                        , false
                    )
                )
        return binding.root
    }

    /**
     * The null-aware calls make this a no-op when no support action bar is set; initViews installs
     * the toolbar as the action bar.
     */
    fun setActionBarVisible(visible : Boolean) {
        if (visible) supportActionBar?.show() else supportActionBar?.hide()
    }

    /**
     * 初始化所有与事件响应列表
     */
    override fun initViews() {
        // getColor with a theme exists from API 23; on 21 and 22 the single-argument form is used,
        // and below 21 the status bar color is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(
                R.color.colorPrimary
                , theme
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorPrimary)
        }
        setSupportActionBar(binding.content.toolbar)

        val webSettings = binding.content.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        //缩放控制设置
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true //support zoom
        webSettings.displayZoomControls = false  //不显示缩放控件

        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        // LOAD_NO_CACHE ignores cached copies and fetches every resource from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.safeBrowsingEnabled = false
        }

        webSettings.mediaPlaybackRequiresUserGesture = false //设置声音是否自动播放，true为需要用户手动点击

        // TEXT_AUTOSIZING exists from API 19; older versions fall back to NARROW_COLUMNS.
        webSettings.layoutAlgorithm =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING else
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources, such as images, load on HTTPS
            // pages.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        /**
         * 注册一个js接口，设置一个全局的js变量名
         * （该变量会放在window对象中）
         * 然后在《JsObject》类中提供js可以访问的方法
         * js代码可用 [js全局变量名.方法名]  调用
         */
        binding.content.webView.addJavascriptInterface(
            JsObject()
            , "jsFunctions"
        )

        binding.content.webView.webViewClient = object: WebViewClient(){

            // Injects a script that passes the whole html element's markup, wrapped in head tags,
            // to JsObject.showSource, where its title is checked for error words. It then cancels
            // the timeout and sets pageLoaded. A pending history clear runs only at this point, so
            // the finished page becomes the only entry.
            override fun onPageFinished(view: WebView?, url: String?) {

                hideWaitingDialog()

                binding.content.webView.loadUrl(
                    "javascript:(function(){\n" +
                            "     jsFunctions.showSource('<head>'+ document.getElementsByTagName('html')[0].innerHTML+'</head>');\n" +
                            "})()"
                )

                super.onPageFinished(view, url)
                cancelTimeoutTimer()
                pageLoaded = true
                if (clearHistoryOnLoad) {
                    binding.content.webView.clearHistory()
                    clearHistoryOnLoad = false
                }
            }

            // Clearing the title per navigation keeps the previous page's title from naming a PDF
            // of the new page.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                currentTitle = ""
                super.onPageStarted(view, url, favicon)
            }

            /**
             * API 23以下的错误回调
             */
            override fun onReceivedError(
                view: WebView?, errorCode: Int,
                description: String?, failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // From API 23 the request-based overload below also runs and reaches this one
                // through its super call. This overload therefore returns early there, so the same
                // error is not handled twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return


                handleReceivedError(
                    failingUrl ?: "", errorCode
                    , description ?: "未知错误"
                )
            }

            /**
             * API 23及以上的错误回调
             */
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?
                , error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

                // A missing request or error yields the text null for the URL or description, -99
                // for the code and false for the main-frame flag.
                handleReceivedError(
                    request?.url.toString()
                    , error?.errorCode ?: -99
                    , error?.description.toString()
                    , (request?.isForMainFrame ?: false) == true
                )
            }

            // Without a network it shows a message whose action finishes the activity, blanks the
            // WebView and sets pageLoaded. With a network, only errors whose URL equals homeUrl
            // exactly and whose description is listed in AppConstants.TIMEOUT_ERROR_CODES are
            // passed to dispatchOnReceiveError; all other errors end here.
            private fun handleReceivedError(
                failingUrl: String, errorCode: Int, description: String,
                isForMainFrame: Boolean = true
            ) {
                if (!NetworkUtils.isNetworkAvailable(this@MainActivityForSingleSite)) {
                    AppUtils.showMessage(
                        this@MainActivityForSingleSite
                        , "提示"
                        , "没有网络连接！程序将退出。"
                        , null
                        , { finish() }
                    )
                    pageLoaded = true
                    binding.content.webView.loadUrl("")
                    return
                }
                if (failingUrl == homeUrl) {
                    if (AppConstants.TIMEOUT_ERROR_CODES.contains(description)) {
                        dispatchOnReceiveError(failingUrl, errorCode, description)
                    }
                }
            }

            // Every SSL error cancels the request, so pages with certificate problems do not load.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?,
                                             errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                return super.onRenderProcessGone(view, detail)
            }
        }

        val videoLoadingProgressView = getLayoutInflater().inflate(R.layout.view_loading_video, null)
        // VideoWebChromeClient takes the loading view first and passes all four arguments on to
        // VideoEnabledWebChromeClient in that class's own order.
        webChromeClient = VideoWebChromeClient(
            videoLoadingProgressView,
            binding.content.nonVideoLayout,
            binding.content.fullscreenLayout,
            binding.content.webView
        )

        // Set the ToggleFullscreenListener to place the video appropriately when going to/from fullscreen mode
        webChromeClient.setFullscreenListener(
            object: VideoEnabledWebChromeClient.ToggleFullscreenListener {
                // Entering fullscreen stops the coordinator fitting system windows, hides the
                // action bar and adds the fullscreen and keep-screen-on flags; leaving reverses
                // each step. The attributes are assigned back with window.attributes = it, because
                // changing the returned object alone does not apply them. ImmersiveModeEnabler or
                // ShowSystemUiTask then runs 300 ms later on messageHandler.
                override fun onToggleFullscreen(indicator : Boolean) {
                    if (indicator) {
                        binding.coordinatorLayout.setFitsSystemWindows(false)
                        supportActionBar?.hide()
                        window.attributes.also {
                            it.flags = it.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                            it.flags = it.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            window.attributes = it
                        }

                        messageHandler.postDelayed(ImmersiveModeEnabler(this@MainActivityForSingleSite), 300L)
                    } else {
                        binding.coordinatorLayout.setFitsSystemWindows(true)
                        supportActionBar?.show()
                        window.attributes.also {
                            it.flags = it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                            it.flags = it.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                            window.attributes = it
                        }

                        messageHandler.postDelayed(ShowSystemUiTask(this@MainActivityForSingleSite), 300L)
                    }
                }
            }
        )

        binding.content.webView.webChromeClient = webChromeClient

        binding.content.webView.setDownloadListener(DownloadStartListener(this))

        binding.content.webView.setOnTouchListener(SwipeActionBarListener(this))
    }

    /**
     * Inner class so that it can reach the activity's binding, resources, currentTitle and error
     * helpers.
     */
    inner class VideoWebChromeClient(
        loadingView: View
        , nonVideoLayout: LinearLayoutCompat
        , videoLayout: RelativeLayout?
        , webView: VideoEnabledWebView
    ) : VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
        /**
         * If the superclass throws while fetching the default poster, the launcher icon is decoded
         * and returned instead.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return try {
                super.getDefaultVideoPoster()
            } catch (e : Exception) {
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            }
        }

        /**
         * The bar is hidden only at exactly 100 and shown at any other value, so it reappears at
         * the start of each load.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            binding.content.progressBar.apply {
                progress = newProgress   //设置进度值
                visibility = if (newProgress == 100) View.GONE else View.VISIBLE   //如果加载完毕则进度条消失
            }
            super.onProgressChanged(view, newProgress)
        }

        /**
         * A title with a vertical bar after its first character is cut at the first bar and
         * trimmed, and each run of file-name-unsafe characters becomes one underscore; a single
         * trailing underscore is then dropped if something precedes it. For example, A/B: C | Site
         * becomes A/B: C and then A_B_ C. A title with no bar, or one that starts with a bar, is
         * kept whole and unsanitized.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            currentTitle = title ?: ""
            val endPos = currentTitle.indexOf("|")
            if (endPos > 0) {
                currentTitle = currentTitle.substring(0, endPos).trim()
                val pattern = Pattern.compile("[/\\\\:*\"<>|]+")
                currentTitle = pattern.matcher(currentTitle).replaceAll("_")

                //如果标题最后一个字符是_，则去掉
                if (currentTitle.endsWith("_") && currentTitle.length - 1 > 0) {
                    currentTitle = currentTitle.substring(0, currentTitle.length - 1)
                }
            }


            // An error-like title is reported only when history lies behind the page (current
            // index above 0). needsErrorSkip is set first, so back navigation skips the error
            // entries and showSource stops its own check.
            if (isErrorTitle(currentTitle)) {
                val listIndex = binding.content.webView.copyBackForwardList().currentIndex
                if (listIndex > 0) {
                    needsErrorSkip = true
                    runOnUiThread(
                        WebErrorReportTask(
                            binding.content.webView, 0, currentTitle
                        )
                    )
                }
            }
        }
    }

    fun hideWaitingDialog() {
        binding.incLoadingData.root.visibility = View.GONE
    }

    /**
     * 跳过错误返回上一页
     */
    fun goBackSkippingError() {
        // The history search happens only once per flagged error, because the flag is cleared here
        // before the jump.
        if (needsErrorSkip) {
            cancelTimeoutTimer()
            needsErrorSkip = false
            var howBack = 0
            val history = binding.content.webView.copyBackForwardList()
            var currentIndex = history.currentIndex
            if (currentIndex >= 0) {
                do {
                    if (history.getItemAtIndex(currentIndex).title == "网络错误1") {
                        howBack = currentIndex - history.currentIndex
                        break
                    }
                } while(--currentIndex >= 0)
            }
            // howBack is the non-positive distance from the current entry to the nearest entry at
            // or before it titled "网络错误1", or 0 if none is found. Two more steps back are added.
            // For example, with the current index at 5 and that title at index 3, howBack is -2
            // and the jump is -4, landing on index 1. With no match it simply goes back 2. The
            // jump stops at the first entry.
            binding.content.webView.goBackOrForward(maxOf(howBack - 2, -history.currentIndex))
        } else {
            binding.content.webView.goBack()
        }
    }

    /**
     * True only when the title contains a word from both keyword lists, ignoring case; a word from
     * ERROR_KEYWORDS alone is not enough.
     */
    fun isErrorTitle(title : String) : Boolean {
       return title.findAnyOf(AppConstants.ERROR_KEYWORDS, ignoreCase = true) != null &&
               title.findAnyOf(AppConstants.PAGE_KEYWORDS, ignoreCase = true) != null
    }

    /**
     * Also hides the loading overlay, so every stop, reload or finished page clears it. purge
     * drops the cancelled task from the timer queue, and nulling the field lets loadHomePage arm a
     * new timer.
     */
    fun cancelTimeoutTimer() {
        hideWaitingDialog()
        timeoutTimer?.let {
            it.cancel()
            it.purge()
        }
        timeoutTimer = null
    }

    /**
     * Needs messageHandler from initData, because lateinit throws if it is unset. Each code is
     * handled on the main looper after the current work ends, in the order it was sent.
     */
    fun sendMessageWhat(msgWhat: Int) {
        val msg = Message()
        msg.what = msgWhat
        messageHandler.sendMessage(msg)
    }

    /**
     * 记录触摸起点
     */
    @JvmField var touchLastX = 0f
    @JvmField var touchLastY = 0f
    @JvmField var previousX = 0f
    @JvmField var previousY = 0f
    @JvmField var touchTime : Long = 0
    @JvmField var touchStartX = 0f
    @JvmField var touchStartY = 0f
    @JvmField var touchMoved = false

    /**
     * Sets the start and last positions to the down point, records its time and clears touchMoved;
     * previousX and previousY are left unchanged.
     */
    fun recordTouch(event: MotionEvent) {
        touchStartX = event.x
        touchStartY = event.y
        touchLastX = event.x
        touchLastY = event.y
        touchTime = event.eventTime
        touchMoved = false
    }

    /**
     * 加载网页的Html代码
     */
    fun loadHtmlData(htmlData: String) {
        // loadData gives the markup no base URL, so relative links inside it do not resolve
        // against any site.
        binding.content.webView.loadData(htmlData,"text/html; charset=UTF-8", "utf-8")
    }

    /**
     * 跳转前进或是后退上一页浏览
     */
    var updateRequested = true
    /**
     * Back goes through goBackSkippingError rather than a plain goBack, so flagged error pages are
     * skipped; when the move is not possible, a short toast explains.
     */
    fun navigateHistory(forward: Boolean) {
        val msg: String
        if (forward) {
            if (binding.content.webView.canGoForward()) {
                binding.content.webView.goForward()
                return
            } else {
                msg = "对不起， 您现在不能前进。"
            }
        } else {
            if (binding.content.webView.canGoBack()) {
                goBackSkippingError()
                return
            } else {
                msg = "对不起， 您现在不能后退。"
            }
        }
        AppUtils.showToast(this, msg, false)
    }

    /**
     * 在onDestroy方法里面解除注册usb监听
     */
    override fun onDestroy() {
        // Unregisters the receiver from initData and tears down the WebView, disk cache included.
        // It then kills the whole process, so every thread and component running in this process
        // ends with it.
        super.onDestroy()

        //移除监听USB注册
        registerUsbReceiver(false)

        if (binding.content.webView != null) {
            binding.content.webView.stopLoading()
            //清除缓存
            binding.content.webView.clearCache(true)
            binding.content.webView.destroy()
        }

        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /**
     * Resumes the WebView that onPause paused.
     */
    override fun onResume() {
        super.onResume()
        binding.content.webView.onResume()
    }

    /**
     * Back first leaves fullscreen video, then walks history with error skipping, and asks to exit
     * only at the first entry. The count from ResourceRegistry only changes the warning text. Both
     * confirms stop the download service and finish through FinishActivityTask 200 ms later.
     */
    override fun onBackPressed() {
        if (webChromeClient.isVideoFullscreen) {
            webChromeClient.onHideCustomView()
            return
        }

        if (binding.content.webView.canGoBack()) {
            goBackSkippingError()
        } else {
            var fileSize : Int
            // also stores the count in fileSize during the comparison, so the message shows the
            // same number that was tested.
            if (ResourceRegistry.countUnknownResources().also { count -> fileSize = count } > 0) {
                AppUtils.showConfirm(
                    this
                    , message = "真的要退出吗？目前尚有 $fileSize 个文件正在下载，如果退出将取消所有下载任务。"
                    , onConfirm = {
                        stopDownloadService()
                        Handler(Looper.getMainLooper()).postDelayed(FinishActivityTask(this), 200L)
                    }
                )
            } else {
                AppUtils.showConfirm(
                    this
                    , message = "真的要退出吗？"
                    , onConfirm = {
                        stopDownloadService()
                        Handler(Looper.getMainLooper()).postDelayed(FinishActivityTask(this), 200L)
                    }
                )
            }
        }
    }

    /**
     * 加载主页
     */
    fun loadHomePage(url: String) {
        if (timeoutTimer == null) {
            timeoutTimer = Timer()
            timeoutTimer?.schedule(HomeUrlTimeoutTask(this), 20000)
        }
        binding.content.progressBar.visibility = View.VISIBLE
        binding.content.webView.loadUrl(url)
    }

    //region EXTERNAL CLASSES
    inner class JsObject {
        /**
         * Called from the script injected in onPageFinished, on a WebView thread rather than the
         * main thread, so the check task is posted with runOnUiThread. The markup is parsed only
         * to read its title, and the check is skipped while needsErrorSkip is set.
         */
        @Keep
        @JavascriptInterface
        fun showSource(html: String?) {
            html?.let {
                if(!needsErrorSkip) {
                    val title = AppUtils.parseHtml(it).title()
                    if(isErrorTitle(title))
                        runOnUiThread(ErrorPageCheckTask(this@MainActivityForSingleSite, it))
                }
            }
        }
    }

    /**
     * Finishes the activity as soon as a USB_STATE broadcast carries connected set to true;
     * intents without an action or without extras are ignored.
     */
    inner class UsbStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var action = intent.action ?: return
            if ("android.hardware.usb.action.USB_STATE" == action) {
                if(intent.extras == null) return
                if (intent.extras?.getBoolean("connected") == true) {
                    finish()
                }
            }
        }
    }
    //endregion

    //region OTHER UTILS
    fun dispatchOnReceiveError(
        failingUrl: String, statusCode: Int, description: String
    ) {
        // Posts WebErrorReportTask with the code and description; when called from the
        // WebViewClient callbacks, which already run on the main thread, runOnUiThread runs it at
        // once.
        runOnUiThread(
            WebErrorReportTask(
                binding.content.webView
                , statusCode
                , description
            )
        )
    }

    /**
     * Reuses one receiver instance; register and unregister calls must pair up, as initData and
     * onDestroy do.
     */
    fun registerUsbReceiver(register: Boolean) {
        if (register) {
            if (usbReceiver == null) {
                usbReceiver = UsbStateReceiver()
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.hardware.usb.action.USB_STATE")
            registerReceiver(usbReceiver, intentFilter)
        } else {
            usbReceiver?.let {
                unregisterReceiver(it)
            }
        }
    }

    /**
     * Parses the markup, replaces its title with a fixed error title, serializes it again, then
     * replaces every literal occurrence of string in the output with three asterisks.
     */
    fun maskHtmlText(htmlData: String, string: String): String {
        val document = AppUtils.parseHtml(htmlData)
        document.title("网络错误2")
        val text = document.html()
        return text.replace(string, "***")
    }
    //endregion
}
