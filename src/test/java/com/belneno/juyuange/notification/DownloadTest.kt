package com.belneno.juyuange.notification

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.download.ResourceRegistry
import app.download.event.DownloadEvent
import app.download.event.ProgressDownloadEvent
import app.download.event.SuccessDownloadEvent
import app.run.AppRun
import app.storage.files.FileManager
import app.stub.SourceServer
import com.belneno.juyuange.notification.service.DownloadServiceWithRemoteView2
import com.belneno.juyuange.notification.ui.base.BaseActivity
import com.belneno.juyuange.ui.MainActivityForSingleSite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random

/** Jobs 12 to 15: downloads through the storage-access tree, their states, and installing. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private val events = mutableListOf<DownloadEvent>()

    private fun recordEvents(activity: Activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.getParcelableExtra<DownloadEvent>("Param_Extra_Parcelable")?.let { events.add(it) }
            }
        }, IntentFilter("Service_Broadcast_Action"))
    }

    private fun servedFile(server: SourceServer, name: String, size: Int): ByteArray {
        val bytes = Random(size).nextBytes(size)
        File(server.root, "files").mkdirs()
        File(server.root, "files/$name").writeBytes(bytes)
        return bytes
    }

    private fun sha1(bytes: ByteArray) = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Starts the service from the intent the activity asked for, as the system does. */
    private fun startRequestedService(activity: Activity) {
        val intent = shadowOf(activity.application).nextStartedService
        Robolectric.buildService(DownloadServiceWithRemoteView2::class.java, intent).create().startCommand(0, 1)
    }

    private fun launchSingleSite(server: SourceServer): MainActivityForSingleSite {
        val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
        AppRun.idleUntil { shadowOf(activity.binding.content.webView).lastLoadedUrl != null }
        AppRun.pageFinished(activity.binding.content.webView)
        recordEvents(activity)
        return activity
    }

    @Test
    fun pageOffersFileSavedInTreeDefaultFolder() {
        AppRun.startServer().use { server ->
            val bytes = servedFile(server, "app.apk", 300_000)
            val activity = launchSingleSite(server)
            val url = server.url("/files/app.apk")
            val tree = AppRun.registerTree()

            shadowOf(activity.binding.content.webView).downloadListener.onDownloadStart(url, "", "", "application/octet-stream", bytes.size.toLong())
            assertEquals(activity.getString(com.belneno.juyuange.R.string.request_saving_path), AppRun.dialogText())
            AppRun.clickDialog()
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
            startRequestedService(activity)

            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is SuccessDownloadEvent })
            assertEquals(sha1(bytes), FileManager.instance.sha1Of("聚缘阁/Download/app.apk"))
            assertTrue(events.any { it is ProgressDownloadEvent })
            assertTrue(events.indexOfFirst { it is ProgressDownloadEvent } < events.indexOfFirst { it is SuccessDownloadEvent })
        }
    }
}
