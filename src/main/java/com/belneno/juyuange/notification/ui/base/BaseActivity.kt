/*
 * Gates each download on storage access and then hands it to a foreground download service, whose
 * local broadcasts it watches while started. A subclass calls startDownloadWithPermissions. On
 * Android Q and later this needs a stored document tree that still exists, picked via request code
 * 12. On M through P it needs runtime storage permissions, via request code 10 or a return from
 * settings with code 11. Once access is settled, handleDownloadTask reads
 * ResourceRegistry.resources, keyed by download URL, to start, report or offer a re-download. The
 * receiver updates those registry entries and auto-installs a finished APK that matches
 * installationApkFile, and request code 13 covers the return from the install-permission screen.
 */
package com.belneno.juyuange.notification.ui.base

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.task.AppConstants
import app.download.ResourceRegistry
import app.download.event.CancelDownloadEvent
import app.download.event.DownloadEvent
import app.download.event.FailureDownloadEvent
import app.download.event.FileInfo
import app.download.event.PauseDownloadEvent
import app.download.event.ProgressDownloadEvent
import app.download.event.ResumeDownloadEvent
import app.download.event.StartDownloadEvent
import app.download.event.SuccessDownloadEvent
import app.storage.files.DocumentTreeFiles
import app.storage.files.FileManager
import app.storage.files.StorageDirs
import app.ui.dialog.PositiveAltClickListener
import app.core.download.util.ui.isActivityAlive
import app.core.download.util.ui.savePrefString
import app.core.download.util.ui.showActionDialog
import app.core.download.util.ui.showInfoDialog
import app.core.download.util.ui.showMessage
import com.belneno.juyuange.MyApp
import com.belneno.juyuange.R
import com.belneno.juyuange.notification.service.DownloadServiceWithRemoteView2
import unnamed.AppSettingsAction
import unnamed.PermissionRequestAction
import unnamed.PermissionResultAction
import java.io.File

/** A base activity class to handle download task. */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * When true, a tree result with request code 12 only stores the URI and starts no download,
     * and a cancelled picker shows no denial message. Every tree result clears it, and so does
     * saveTreeUri. The code here never sets it to true.
     */
    var pendingTreeRequest = false
    /**
     * Set by startDownloadWithPermissions and read later by handleDownloadTask, which may run from
     * a permission or tree callback. If it is null at that point, an error message is shown
     * instead.
     */
    private var downloadFileInfo: FileInfo? = null
    /**
     * The APK to install. installApk clears it only after the installer starts. The receiver
     * compares its downUrl with finished downloads and checks its autoInstallApk flag.
     */
    var installationApkFile: FileInfo? = null

    abstract fun getContentView(): View

    abstract fun initViews()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before initViews and initData so that subclasses can look up
        // views in them.
        setContentView(getContentView())
        val sdkVersion = Build.VERSION.SDK_INT
        // On Q and later the tree root is restored and directories are created only when the saved
        // tree still exists. Otherwise setup waits until a tree is picked.
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            if (isTreeRootValid()) {
                val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext())
                // The "" default keeps the String cast from failing when no root has been stored.
                DocumentTreeFiles.treeRootPath = pref.getString("TREE_ROOT", "") as String
                if (DocumentTreeFiles.treeRootPath.isNotEmpty()) {
                    DocumentTreeFiles.setTreeRoot(DocumentTreeFiles.treeRootPath)
                }
                StorageDirs.createDefaultDirectories()
            }
        } else if (sdkVersion < Build.VERSION_CODES.M || sdkVersion >= Build.VERSION_CODES.Q || hasStoragePermissions()) {
            // Before Q, the sdcard path is set up only on pre-M devices or when storage
            // permissions are already granted.
            initSdcardPath()
        }
        initViews()
        initData()
    }

    override fun onStart() {
        super.onStart()
        // The receiver listens only between onStart and onStop, so broadcasts sent while the
        // activity is stopped are missed, including those that would trigger an auto-install.
        registerDownloadReceiver(true)
    }

    override fun onStop() {
        super.onStop()
        registerDownloadReceiver(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes: 12 is the document-tree picker, 11 is the app settings screen, and 13 is
        // the install-permission screen.
        when (requestCode) {
            // Result of picking the document tree
            12 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val tree = data?.data
                    var isPending = false
                    tree?.let {
                        // A persistable grant keeps read and write access to the tree across
                        // restarts.
                        contentResolver.takePersistableUriPermission(
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        val pref = PreferenceManager.getDefaultSharedPreferences(this)
                        val uriRoot = pref.getString("TREE_ROOT", "") as String
                        // For a pending request the URI is only stored, and a URI equal to the
                        // saved one needs no new save.
                        if (pendingTreeRequest) {
                            pendingTreeRequest = false
                            if (uriRoot.isNotEmpty() && uriRoot == it.toString()) {
                                // The tree URI has already been saved.
                            } else {
                                saveTreeUri(it)
                            }
                        } else {
                            // Outside a pending request, the stored download continues once the
                            // tree is known. An equal URI skips re-saving.
                            if (uriRoot.isNotEmpty() && uriRoot == it.toString()) {
                                handleDownloadTask()
                            } else {
                                saveTreeUri(it)
                                handleDownloadTask()
                            }
                        }
                        isPending = true
                    }
                    // A RESULT_OK with no URI in the data is treated as a denial.
                    if (!isPending) showStoragePermissionDenied()
                } else {
                    if (!pendingTreeRequest) {
                        showStoragePermissionDenied()
                    }
                    pendingTreeRequest = false
                }
            }
            // Returning from the app settings screen
            11 -> {
                // Permissions are rechecked because returning from settings carries no grant
                // result.
                if (hasStoragePermissions()) {
                    showMessage("成果获得访问存储空间的权限，开始下载...")
                    initSdcardPath()
                    handleDownloadTask()
                } else {
                    showStoragePermissionDenied()
                }
            }
            // Returning from the install permission screen
            13 -> {
                if (canInstallPackages()) {
                    showMessage("成果获得安装程序的权限，开始安装...")
                    installApk()
                } else {
                    showMessage("获取安装程序权限失败，安装取消了")
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            10 -> {
                // All storage permissions are rechecked instead of reading grantResults. If any
                // one is still denied, the download is cancelled with a message.
                if (hasStoragePermissions()) {
                    showMessage("成果获得访问存储空间的权限，开始下载...")
                    initSdcardPath()
                    handleDownloadTask()
                } else {
                    showStoragePermissionDenied()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Has a side effect: it copies the stored root into DocumentTreeFiles.treeRootPath. It returns
     * false when nothing is stored, or when getTreeRootFile gives null or a file that no longer
     * exists.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun isTreeRootValid(): Boolean {
        val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext())
        DocumentTreeFiles.treeRootPath = pref.getString("TREE_ROOT", "") as String
        return if (DocumentTreeFiles.treeRootPath.isNotEmpty()) {
            val treeFile = DocumentTreeFiles.getTreeRootFile(DocumentTreeFiles.treeRootPath)
            treeFile != null && treeFile.exists()
        } else {
            false
        }
    }

    /**
     * True only when no permission in STORAGE_PERMISSIONS is denied. An empty list therefore
     * yields true.
     */
    private fun hasStoragePermissions(): Boolean =
        AppConstants.STORAGE_PERMISSIONS.none { permission ->
            ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_DENIED
        }

    /**
     * Chooses an action from the registry state for the URL. Start, Progress and Resume only show
     * a message. Pause shows an info dialog that points to the status-bar entry. Success and
     * Failure offer a re-download through PermissionResultAction 0 or 1. Cancel, or no entry at
     * all, starts the download. Any other event type does nothing.
     */
    private fun handleDownloadTask() {
        downloadFileInfo?.also { fileInfo ->
            val url = fileInfo.downUrl
            val resources = ResourceRegistry.resources
            if (resources.containsKey(url)) {
                when (resources[url]) {
                    is StartDownloadEvent ->
                        showMessage("已經加入下載隊列中了，請耐心等待...")
                    is ProgressDownloadEvent -> {
                        showMessage("正在下載中...")
                    }
                    is PauseDownloadEvent ->
                        showInfoDialog(
                            null,
                            "下載已暫停，是否接著下載？" +
                                    "如需繼續下載，請在狀態欄點擊暫停項，即可繼續下載。",
                            "我知道了"
                        )
                    is ResumeDownloadEvent -> {
                        showMessage("正在下載中...")
                    }
                    is SuccessDownloadEvent -> {
                        showActionDialog(
                            null, "已經成功下載，是否從新下載？", "從新下載",
                            PermissionResultAction(0, this, fileInfo)
                        )
                    }
                    is CancelDownloadEvent -> {
                        startDownload(fileInfo)
                    }
                    is FailureDownloadEvent -> {
                        showActionDialog(
                            null, "下載失敗，是否從新下載？", "從新下載",
                            PermissionResultAction(1, this, fileInfo)
                        )
                    }
                }
            } else {
                startDownload(fileInfo)
            }
        } ?: showMessage("下载信息意外错误，请从新下载")
    }

    fun startDownload(fileInfo: FileInfo) {
        // The entry is written before the service is started. A repeated request then finds
        // StartDownloadEvent and is not queued twice, and the receiver accepts events for this URL
        // because it only updates keys that already exist.
        ResourceRegistry.resources[fileInfo.downUrl] = StartDownloadEvent(fileInfo)
        val intent = Intent(applicationContext, DownloadServiceWithRemoteView2::class.java)
        intent.action = "Service_Command_Start_Download"
        intent.putExtra("Key_Download_Url", fileInfo.downUrl)
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    private fun initSdcardPath() {
        // Reads the saved path under the key given by pref_key_etp_sdcard_path.
        val key = getString(R.string.pref_key_etp_sdcard_path, "")
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        val path = pref.getString(key, "") as String
        // Only an empty saved path, such as on a first run, is filled with the external storage
        // root and persisted. A non-empty saved path is not touched here.
        if (path.isEmpty()) {
            val sdcardPath = Environment.getExternalStorageDirectory()?.absolutePath ?: ""
            StorageDirs.sdcardPath = sdcardPath
            savePrefString(R.string.pref_key_etp_sdcard_path, sdcardPath)
        }
        // Default directories are created on both branches.
        StorageDirs.createDefaultDirectories()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun requestTreeAccess() {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        val uriRoot = pref.getString("TREE_ROOT", "") as String
        // With no stored root, an explanation dialog comes first and the picker opens from its
        // positive button. If the activity is no longer alive, neither the dialog nor the picker
        // appears.
        if (uriRoot.isEmpty()) {
            val povAction = {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                startActivityForResult(intent, 12)
            }
            if (isActivityAlive(this)) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_tip))
                    .setMessage(getString(R.string.request_saving_path))
                    .setPositiveButton(
                        getString(R.string.dialog_i_know),
                        PositiveAltClickListener(povAction)
                    )
                    .show().setCanceledOnTouchOutside(false)
            }
        } else {
            // With a root already stored, the picker opens directly with request code 12.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            startActivityForResult(intent, 12)
        }
    }

    /**
     * Saving the tree URI that obtained by execution
     * [onActivityResult] when request to access document tree.
     * */
    private fun saveTreeUri(uri: Uri) {
        // The URI string is trimmed before it becomes the tree root, and the default directories
        // are created under it.
        val path = uri.toString().trim()
        DocumentTreeFiles.setTreeRoot(path)
        StorageDirs.createDefaultDirectories()
        pendingTreeRequest = false
    }

    fun startDownloadWithPermissions(fileInfo: FileInfo) {
        // The file info is stored first so that permission and tree callbacks can resume this
        // download later through handleDownloadTask.
        downloadFileInfo = fileInfo
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            // On Q and later, a valid tree leads straight to handleDownloadTask. Otherwise the
            // tree is requested and the download waits for the result with code 12.
            if (!isTreeRootValid()) {
                requestTreeAccess()
                return
            }
        } else if (sdkVersion >= Build.VERSION_CODES.M && sdkVersion < Build.VERSION_CODES.Q) {
            // Once the user has declined before, a dialog offers the app settings screen, whose
            // return arrives with code 11.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val title = getString(
                    R.string.rationale_for_storage_permission,
                    getString(R.string.permission_name_storage)
                )
                showActionDialog(
                    null, title, getString(R.string.go_to_the_settings),
                    AppSettingsAction(0, this),
                    null,
                    AppSettingsAction(1, this)
                )
                return
            } else {
                if (!hasStoragePermissions()) {
                    val key = getString(R.string.pref_key_etp_sdcard_path, "")
                    val pref = PreferenceManager.getDefaultSharedPreferences(this)
                    val path = pref.getString(key, "") as String
                    // With no saved sdcard path, an explanation dialog built with
                    // PermissionRequestAction comes first. With a saved path, the system request
                    // is made at once with code 10.
                    if (path.isEmpty()) {
                        val title = getString(
                            R.string.request_details_about_permission,
                            getString(R.string.permission_name_storage)
                        )
                        showActionDialog(
                            null, title, getString(R.string.dialog_i_know),
                            PermissionRequestAction(0, this),
                            null,
                            PermissionRequestAction(1, this)
                        )
                        return
                    }
                    ActivityCompat.requestPermissions(
                        this,
                        AppConstants.STORAGE_PERMISSIONS,
                        10
                    )
                    return
                }
            }
        }
        // Reached on pre-M devices, on M through P with permissions granted, and on Q and later
        // with a valid tree.
        handleDownloadTask()
    }


    fun stopDownloadService() {
        val intent = Intent(applicationContext, DownloadServiceWithRemoteView2::class.java)
        intent.action = "Service_Command_Stop_Service"
        // The stop command goes to the same service through startForegroundService, just as the
        // start command does.
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    fun showStoragePermissionDenied() {
        showMessage("没有获取访问存储空间的权限，取消下载。")
    }

    fun canInstallPackages(): Boolean {
        // Below Android O there is no per-app install permission, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()
    }

    fun installApk() {
        // If installationApkFile is null, or it lacks a URL or a location, an error is shown and
        // nothing starts.
        installationApkFile?.let {
            // A non-empty downUrl is required, and with it a URI (scoped storage) or a file path.
            val success = (it.downUrl.isNotEmpty())
                    && (if (FileManager.isScopedStorage) it.uri != null else it.filePath.isNotEmpty())
            if (!success) {
                showMessage("程序安装出现错误")
                return
            }
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Before N a file URI is used. From N on, the URI is the stored content URI under
                // scoped storage, or otherwise a FileProvider URI with the authority
                // "<package>.fileProvider".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.setDataAndType(
                        Uri.fromFile(File(it.filePath)),
                        "application/vnd.android.package-archive"
                    )
                } else {
                    val apkUri =
                        if (FileManager.isScopedStorage) it.uri
                        else FileProvider.getUriForFile(
                            this,
                            "${applicationContext.packageName}.fileProvider",
                            File(it.filePath)
                        )
                    // The grant flags let the installer read the content URI.
                    intent.flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                }
                startActivity(intent)
                // It is cleared only after startActivity succeeds, so a failure keeps the file for
                // another attempt.
                installationApkFile = null
            } catch (e: Exception) {
                e.printStackTrace()
                showMessage("没有找到合适的应用安装程序")
            }
        } ?: showMessage("程序安装出现错误")

    }

    /**
     * Handles local broadcasts from the download service. Command 305 carries a DownloadEvent, and
     * command 304 carries the number of active downloads in Param_Extra_Int, which defaults to 0.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == "Service_Broadcast_Action") {
                when (intent.getIntExtra("Param_Extra_Command_Id", -1)) {
                    305 -> {
                        val event =
                            intent.getParcelableExtra<DownloadEvent>("Param_Extra_Parcelable")
                        event?.also {
                            var isPending = false
                            // Only URLs already in the registry are updated, so events for
                            // downloads not started through startDownload are ignored.
                            if (ResourceRegistry.resources.containsKey(it.fileInfo.downUrl)) {
                                ResourceRegistry.resources[it.fileInfo.downUrl] = it
                                isPending = true
                            }
                            if (isPending) {
                                installationApkFile?.also { ans ->
                                    if (it is SuccessDownloadEvent && it.fileInfo.downUrl == ans.downUrl && ans.autoInstallApk) {
                                        val info = FileInfo.copyFileInfo(it.fileInfo, "", "", null, true, 7)
                                        val fileExists =
                                            FileManager.instance.fileExists(info.filePath)
                                        // A file found at the reported path is installed. With no
                                        // file there, an error message is shown.
                                        if (fileExists) {
                                            installationApkFile = info
                                            installApk()
                                        } else {
                                            this@BaseActivity.showMessage("程序更新數據出現錯誤！")
                                        }

                                    }
                                }
                            }

                        }
                    }

                    304 -> {
                        val count = intent.getIntExtra("Param_Extra_Int", 0)
                        this@BaseActivity.showMessage("正在下载的文件有 $count 个")

                    }
                }
            }

        }
    }

    /**
     * Registration uses the application context's LocalBroadcastManager. Unregistering passes the
     * same receiver object, which pairs onStart with onStop.
     */
    private fun registerDownloadReceiver(register: Boolean) {
        if (register) {
            val filter = IntentFilter()
            filter.addAction("Service_Broadcast_Action")
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(downloadReceiver, filter)
        } else {
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(downloadReceiver)
        }
    }

    companion object {
        private const val TAG = "BaseActivity"
    }

}
