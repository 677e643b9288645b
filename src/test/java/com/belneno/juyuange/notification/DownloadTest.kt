/*
 * Drives downloads from end to end. A page's download listener offers a URL, and the screen either
 * asks for a tree or answers from the file's last state. The start intent the screen requests is
 * handed to DownloadServiceWithRemoteView2 by hand. The test then idles the looper until
 * ResourceRegistry.resources holds the expected event for that URL. Broadcasts from the service
 * are stored in events in arrival order, so their sequence can be checked. The service controller
 * is kept and reused, so later intents reach the same service instance, as on a device. Files are
 * served from files/ under the server root, and a throttle holds a download in progress long
 * enough to act on it.
 */
package com.belneno.juyuange.notification

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.app.NotificationManager
import android.content.IntentFilter
import android.net.Uri
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.platform.app.InstrumentationRegistry
import app.download.ResourceRegistry
import app.download.event.CancelDownloadEvent
import app.download.event.DownloadEvent
import app.download.event.FailureDownloadEvent
import app.download.event.FileInfo
import app.download.event.PauseDownloadEvent
import app.download.event.ResumeDownloadEvent
import app.download.event.StartDownloadEvent
import app.download.event.ProgressDownloadEvent
import app.download.event.SuccessDownloadEvent
import app.run.AppRun
import app.storage.files.FileManager
import app.stub.SourceServer
import com.belneno.juyuange.notification.service.DownloadServiceWithRemoteView2
import com.belneno.juyuange.R
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo
import com.belneno.juyuange.ui.MainActivityForSingleSite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random

/** Downloads through the storage-access tree, their states, and installing. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    /**
     * Filled by the receiver in recordEvents. JUnit makes a new test instance for each test, so
     * each test starts with an empty list.
     */
    private val events = mutableListOf<DownloadEvent>()

    private fun recordEvents(activity: Activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Intents without a DownloadEvent under this extra are skipped.
                intent.getParcelableExtra<DownloadEvent>("Param_Extra_Parcelable")?.let { events.add(it) }
            }
        }, IntentFilter("Service_Broadcast_Action"))
    }

    private fun servedFile(server: SourceServer, name: String, size: Int): ByteArray {
        // Seeded with the size, so a given size always gives the same bytes; serving big.zip again
        // at another size also changes its content.
        val bytes = Random(size).nextBytes(size)
        File(server.root, "files").mkdirs()
        File(server.root, "files/$name").writeBytes(bytes)
        return bytes
    }

    /**
     * Lower-case hex with two digits per byte, the form that sha1Of results are compared against.
     */
    private fun sha1(bytes: ByteArray) = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }

    private var service: ServiceController<DownloadServiceWithRemoteView2>? = null

    /** Hands the service the intent the app asked for, as the system does, starting it once. */
    private fun deliverToService(intent: Intent) {
        // The first intent builds and creates the service; later intents reuse the same controller
        // with the new intent.
        service = service?.withIntent(intent) ?: Robolectric.buildService(DownloadServiceWithRemoteView2::class.java, intent).create()
        // Flags 0 and start id 1 on every delivery.
        service!!.startCommand(0, 1)
    }

    private fun startRequestedService(activity: Activity) = deliverToService(shadowOf(activity.application).nextStartedService)

    /** Taps the notification of the download, as the user would, and lets the system deliver it. */
    private fun tapNotification(activity: Activity) {
        val manager = activity.getSystemService(NotificationManager::class.java)
        // single() also asserts that exactly one notification is posted at that moment.
        val notification = shadowOf(manager).allNotifications.single()
        // The content intent's saved intent is what the system would send on a tap, and it goes to
        // the same service.
        deliverToService(shadowOf(notification.contentIntent).savedIntent)
    }

    private fun launchSingleSite(server: SourceServer): MainActivityForSingleSite {
        val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
        AppRun.homeLoaded(activity)
        recordEvents(activity)
        return activity
    }

    /** A page of the screen offers the file; the first time, the tree is picked as the user would. */
    private fun offer(activity: Activity, webView: WebView, url: String, tree: Uri? = null) {
        // Empty user agent and content disposition, octet-stream type, and content length 0.
        shadowOf(webView).downloadListener.onDownloadStart(url, "", "", "application/octet-stream", 0)
        // With a tree given, the saving-path prompt is expected and accepted, and the picker is
        // answered with that tree URI as if the user had picked it.
        if (tree != null) {
            assertEquals(activity.getString(R.string.request_saving_path), AppRun.dialogText())
            AppRun.clickDialog()
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        }
        // The condition is true at once, so this only lets queued main-looper work, such as
        // handling the picker result, have its turn.
        AppRun.idleUntil { true }
    }

    @Test
    fun pageOffersFileSavedInTreeDefaultFolder() {
        AppRun.startServer().use { server ->
            val bytes = servedFile(server, "app.apk", 300_000)
            val activity = launchSingleSite(server)
            val url = server.url("/files/app.apk")
            // Names this URL as the apk to install once its download succeeds.
            activity.installationApkFile = FileInfo(url, "", null, true)
            offer(activity, activity.binding.content.webView, url, AppRun.registerTree())
            startRequestedService(activity)

            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is SuccessDownloadEvent })
            // The file lands in the app's Download folder under the tree, and the matching hash
            // shows all 300 000 bytes arrived unchanged.
            assertEquals(sha1(bytes), FileManager.instance.sha1Of("聚缘阁/Download/app.apk"))
            assertTrue(events.any { it is ProgressDownloadEvent })
            // At least one progress broadcast came before the success broadcast.
            assertTrue(events.indexOfFirst { it is ProgressDownloadEvent } < events.indexOfFirst { it is SuccessDownloadEvent })
            val saved = (ResourceRegistry.resources[url] as SuccessDownloadEvent).fileInfo
            assertEquals("聚缘阁/Download/app.apk", saved.filePath)
            assertEquals(bytes.size.toLong(), (ResourceRegistry.resources[url] as SuccessDownloadEvent).totalSize)

            // installed once saved: the installer gets the file's document URI
            val install = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals(saved.uri, install.data)
            assertEquals("application/vnd.android.package-archive", install.type)
            // installationApkFile still holds the FileInfo set before the download, not the saved
            // one, so installing fails with the install-error toast.
            activity.installApk()
            assertEquals("程序安装出现错误", AppRun.latestToast())
            activity.installationApkFile = saved
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
            // A result for request 13 once installs may be requested makes the screen start the
            // installer again, now with the saved file's URI.
            shadowOf(activity).callOnActivityResult(13, Activity.RESULT_OK, null)
            assertEquals(saved.uri, shadowOf(activity).nextStartedActivity.data)
        }
    }

    @Test
    fun repeatedRequestAnswersByState() {
        AppRun.startServer(drawer = true).use { server ->
            servedFile(server, "big.zip", 100_000)
            val activity = AppRun.launch(MainActivityWithFullScreenWebVideo::class.java, server)
            val webView = AppRun.homeLoaded(activity)
            val url = server.url("/files/big.zip")
            offer(activity, webView, url, AppRun.registerTree())
            // A second offer while the file is only queued shows the already-queued toast and
            // starts nothing new.
            offer(activity, webView, url)
            assertEquals("已經加入下載隊列中了，請耐心等待...", AppRun.latestToast())

            // Throttling keeps the download in progress long enough to offer it again midway.
            server.setThrottle(8192)
            startRequestedService(activity)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is ProgressDownloadEvent })
            offer(activity, webView, url)
            assertEquals("正在下載中...", AppRun.latestToast())

            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is SuccessDownloadEvent })
            // the last download over, the service leaves the foreground and no notification stays
            val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
            // Leaving the foreground happens only after the last running download ends, so this
            // waits for it.
            assertTrue(AppRun.idleUntil { shadowOf(service!!.get()).isForegroundStopped })
            assertTrue(notifications.allNotifications.isEmpty())

            // downloading again a file that got shorter on the server replaces the old content
            server.setThrottle(0)
            // At 9 001 bytes this is far shorter than the 100 000 saved before, so a matching hash
            // shows that none of the old tail was kept.
            val edition = servedFile(server, "big.zip", 9_001)
            offer(activity, webView, url)
            assertEquals("已經成功下載，是否從新下載？", AppRun.dialogText())
            AppRun.clickDialog()
            // Accepting the re-download prompt sets the state back to start before the service
            // receives the intent.
            assertTrue(ResourceRegistry.resources[url] is StartDownloadEvent)
            val again = shadowOf(activity.application).nextStartedService
            assertEquals(url, again.getStringExtra("Key_Download_Url"))
            val firstForeground = shadowOf(service!!.get()).lastForegroundNotificationId
            deliverToService(again)
            // The new download runs under a new foreground notification id.
            assertNotEquals(firstForeground, shadowOf(service!!.get()).lastForegroundNotificationId)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is SuccessDownloadEvent })
            assertEquals(sha1(edition), FileManager.instance.sha1Of("聚缘阁/Download/big.zip"))
            assertTrue(AppRun.idleUntil { shadowOf(service!!.get()).isForegroundStopped })

            val missing = server.url("/files/missing.zip")
            offer(activity, webView, missing)
            startRequestedService(activity)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[missing] is FailureDownloadEvent })
            // The server answers 404 for an unknown file, and the failure keeps that code in its
            // error text.
            assertTrue((ResourceRegistry.resources[missing] as FailureDownloadEvent).errorInfo.contains("404"))
            offer(activity, webView, missing)
            assertEquals("下載失敗，是否從新下載？", AppRun.dialogText())
        }
    }

    @Test
    fun cancelledPickerCancelsTheDownload() {
        AppRun.startServer().use { server ->
            val activity = launchSingleSite(server)
            // No tree is set in this test, so the saving-path prompt comes first. clickDialog
            // accepts it, and the picker it opens is then cancelled.
            shadowOf(activity.binding.content.webView).downloadListener.onDownloadStart(server.url("/files/a.apk"), "", "", "", 0)
            AppRun.clickDialog()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            assertEquals("没有获取访问存储空间的权限，取消下载。", AppRun.latestToast())
            // No service start was requested, so nothing is downloaded.
            assertEquals(null, shadowOf(activity.application).nextStartedService)
        }
    }

    @Test
    fun notificationPausesAndResumesAndExitCancels() {
        AppRun.startServer().use { server ->
            val bytes = servedFile(server, "app.apk", 200_000)
            servedFile(server, "other.apk", 200_000)
            val activity = launchSingleSite(server)
            val webView = activity.binding.content.webView
            val url = server.url("/files/app.apk")
            server.setThrottle(8192)
            offer(activity, webView, url, AppRun.registerTree())
            // Toast count taken before the service starts, so the toasts about the running count
            // can be counted.
            var toasts = ShadowToast.shownToastCount()
            startRequestedService(activity)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is ProgressDownloadEvent })
            assertEquals("正在下载的文件有 1 个", AppRun.latestToast())
            // how many screens heard the count (screens of earlier tests in this JVM still listen)
            val listeners = ShadowToast.shownToastCount() - toasts

            // The first tap on the notification pauses the running download.
            tapNotification(activity)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is PauseDownloadEvent })
            offer(activity, webView, url)
            // A paused file is answered with a prompt, which is accepted here before the download
            // resumes.
            assertTrue(AppRun.dialogText()!!.startsWith("下載已暫停"))
            AppRun.clickDialog()

            server.setThrottle(0)
            // The second tap resumes it, and with the throttle off it can finish.
            tapNotification(activity)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is SuccessDownloadEvent })
            // resumed from the bytes already saved, not from the start
            val resumed = events.indexOfFirst { it is ResumeDownloadEvent }
            // Compares the last progress before the resume with the first one after it: a larger
            // count after shows that the bytes already saved were counted.
            val before = events.subList(0, resumed).filterIsInstance<ProgressDownloadEvent>().last()
            val after = events.subList(resumed, events.size).filterIsInstance<ProgressDownloadEvent>().first()
            assertTrue(after.downSize > before.downSize)
            assertEquals(sha1(bytes), FileManager.instance.sha1Of("聚缘阁/Download/app.apk"))

            // exit while another file downloads: it is cancelled and the service stops
            val other = server.url("/files/other.apk")
            server.setThrottle(4096)
            offer(activity, webView, other)
            // a prompt pauses the screen without stopping it: it still hears each broadcast once
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity)
            toasts = ShadowToast.shownToastCount()
            startRequestedService(activity)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[other] is ProgressDownloadEvent })
            // The same number of toasts as before, so pausing and resuming gave this screen no
            // second receiver.
            assertEquals(listeners, ShadowToast.shownToastCount() - toasts)
            // Back on the home page while a download runs asks to exit. Accepting makes the screen
            // request a stop, and that request is delivered next.
            activity.onBackPressed()
            AppRun.clickDialog()
            startRequestedService(activity)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[other] is CancelDownloadEvent })
            // The service stops itself after cancelling the download.
            assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
            offer(activity, webView, other)
            // After a cancel, a new offer starts the download fresh, with no prompt.
            assertTrue(ResourceRegistry.resources[other] is StartDownloadEvent)
            assertEquals(other, shadowOf(activity.application).nextStartedService.getStringExtra("Key_Download_Url"))
        }
    }
}
