/*
 * Tests the storage path used before scoped storage. SDK_INT is forced to 28 before each test, so
 * FileManager works with plain paths under the sdcard instead of a document tree. A download offer
 * asks for both storage permissions with request code 10. When a rationale is due, it sends the
 * user to the app's settings with request code 11 instead. Granting saves the sdcard path in
 * preferences and makes the download folder; any refusal ends in the cancel toast, with no service
 * started. Installing uses a FileProvider content URI, or the plain file URI at SDK 23.
 */
package com.belneno.juyuange.notification

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.net.Uri
import android.provider.Settings
import androidx.preference.PreferenceManager
import app.download.ResourceRegistry
import app.download.event.SuccessDownloadEvent
import app.run.AppRun
import app.storage.files.FileManager
import app.storage.files.StorageDirs
import app.stub.SourceServer
import com.belneno.juyuange.R
import com.belneno.juyuange.notification.service.DownloadServiceWithRemoteView2
import com.belneno.juyuange.ui.MainActivityForSingleSite
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * On Android 6 to 9 (SDK_INT set to 28): the storage permission and plain paths.
 * It runs in a JVM of its own (see pom.xml), so that FileManager is first loaded at SDK 28.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyStorageTest {
    /**
     * Requested, granted and compared as a pair, in this order.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun android9() {
        // SDK_INT is final, so it is set by reflection. It is never set back, so later steps in a
        // test, such as the drop to 23, see whatever value was set last.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        assertFalse(FileManager.isScopedStorage)
    }

    private fun launch(server: SourceServer): MainActivityForSingleSite {
        val activity = AppRun.launch(MainActivityForSingleSite::class.java, server)
        AppRun.homeLoaded(activity)
        return activity
    }

    private fun offer(activity: MainActivityForSingleSite, url: String) {
        shadowOf(activity.binding.content.webView).downloadListener.onDownloadStart(url, "", "", "", 0)
        // Lets queued work run, so the prompt is up before the caller reads it.
        AppRun.idleUntil { true }
    }

    @Test
    fun grantedPermissionSavesSdcardPathAndDownloads() {
        AppRun.startServer().use { server ->
            File(server.root, "files").mkdirs()
            File(server.root, "files/app.apk").writeText("apk bytes")
            val activity = launch(server)
            val url = server.url("/files/app.apk")
            offer(activity, url)
            assertEquals(activity.getString(R.string.request_details_about_permission, activity.getString(R.string.permission_name_storage)), AppRun.dialogText())
            AppRun.clickDialog()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(10, request.requestCode)
            assertArrayEquals(storage, request.requestedPermissions)

            // Granted in the shadow first, so any permission check made during the callback also
            // sees it; the callback is then called as the system would call it.
            shadowOf(activity.application).grantPermissions(*storage)
            activity.onRequestPermissionsResult(10, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
            assertEquals("成果获得访问存储空间的权限，开始下载...", AppRun.latestToast())
            val sdcard = Environment.getExternalStorageDirectory().absolutePath
            val key = activity.getString(R.string.pref_key_etp_sdcard_path)
            // Read back with an empty default, so a value that was never stored fails the
            // comparison.
            assertEquals(sdcard, PreferenceManager.getDefaultSharedPreferences(activity).getString(key, ""))
            assertTrue(File(sdcard, "聚缘阁/Download").isDirectory)

            val intent = shadowOf(activity.application).nextStartedService
            // A fresh service for this one intent; the file is a few bytes, so one start finishes
            // it.
            Robolectric.buildService(DownloadServiceWithRemoteView2::class.java, intent).create().startCommand(0, 1)
            assertTrue(AppRun.idleUntil { ResourceRegistry.resources[url] is SuccessDownloadEvent })
            val saved = File(sdcard, "聚缘阁/Download/app.apk")
            assertEquals("apk bytes", saved.readText())

            // installing it goes through the app's FileProvider
            activity.installationApkFile = (ResourceRegistry.resources[url] as SuccessDownloadEvent).fileInfo
            activity.installApk()
            val install = shadowOf(activity).nextStartedActivity
            // Uri.decode turns the encoded non-ASCII folder name back into text, so it can be
            // compared with the literal.
            assertEquals("content://com.belneno.juyuange.fileProvider/external/聚缘阁/Download/app.apk", Uri.decode(install.data.toString()))
            // before Android 7 it gets the file itself
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
            activity.installationApkFile = (ResourceRegistry.resources[url] as SuccessDownloadEvent).fileInfo
            activity.installApk()
            assertEquals(Uri.fromFile(saved), shadowOf(activity).nextStartedActivity.data)
        }
    }

    @Test
    fun rationaleLeadsToSettingsAndDenialCancels() {
        AppRun.startServer().use { server ->
            val activity = launch(server)
            val url = server.url("/files/app.apk")
            // With a rationale due, the offer shows the rationale, and its positive button leads
            // to the app's settings page.
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
            offer(activity, url)
            assertEquals(activity.getString(R.string.rationale_for_storage_permission, activity.getString(R.string.permission_name_storage)), AppRun.dialogText())
            AppRun.clickDialog()
            val settings = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
            assertEquals(11, settings.requestCode)
            assertEquals("package:com.belneno.juyuange", settings.intent.dataString)
            // Coming back from settings with the permission still not granted cancels the
            // download.
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
            assertEquals("没有获取访问存储空间的权限，取消下载。", AppRun.latestToast())

            offer(activity, url)
            // The negative button on the rationale cancels as well.
            AppRun.clickDialog(android.content.DialogInterface.BUTTON_NEGATIVE)
            assertEquals("没有获取访问存储空间的权限，取消下载。", AppRun.latestToast())

            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
            offer(activity, url)
            AppRun.clickDialog()
            // Denial is reported for both permissions, as the system would report it.
            activity.onRequestPermissionsResult(10, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
            assertEquals("没有获取访问存储空间的权限，取消下载。", AppRun.latestToast())
            assertEquals(null, shadowOf(activity.application).nextStartedService)
        }
    }

    @Test
    fun fileManagerUsesPlainPathsUnderTheSdcard() {
        // Points StorageDirs at a temporary folder; buildPath then joins that folder and the
        // relative path with a slash.
        StorageDirs.sdcardPath = java.nio.file.Files.createTempDirectory("sdcard").toFile().path
        val files = FileManager.instance
        assertEquals(StorageDirs.sdcardPath + "/a/b.txt", files.buildPath("a/b.txt"))
        // The trailing slash makes a folder named a.
        assertTrue(files.ensureFile("a/"))
        files.openOutputStream2("a/b.txt", false)!!.use { it.write("abc".toByteArray()) }
        files.openOutputStream2("a/b.txt", true)!!.use { it.write("def".toByteArray()) }
        assertEquals("abcdef", File(StorageDirs.sdcardPath, "a/b.txt").readText())
        assertEquals("1f8ac10f23c5b5bc1167bda84b833e5c057a77d2", files.sha1Of("a/b.txt"))
        assertTrue(files.fileExists("a/b.txt"))
        // A folder is not counted as an existing file.
        assertFalse(files.fileExists("a"))
        assertEquals("", files.sha1Of("a/none.txt"))
    }
}
