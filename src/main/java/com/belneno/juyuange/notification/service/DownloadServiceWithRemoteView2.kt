/*
 * Runs each download on a worker thread and keeps the service in the foreground while any download
 * is unfinished. onStartCommand turns intents into commands on a map of DownloadTask keyed by URL.
 * A task streams the response into storage and resumes with an HTTP Range request from its byte
 * count. It reports each step through broadcast and through its own notification, whose tap sends
 * the pause or resume command back here. Volatile flags carry pause and cancel from the main
 * thread to the worker, and end() posts the foreground check back to the main thread.
 */
package com.belneno.juyuange.notification.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import app.task.AppExecutors
import com.belneno.juyuange.R
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads files into the app's default folder, one notification (RemoteViews) per download:
 * tapping a running download pauses it, tapping a paused one resumes it. Every change is
 * broadcast locally as a DownloadEvent.
 */
class DownloadServiceWithRemoteView2 : Service() {

    private val client = OkHttpClient()
    /**
     * Keyed by URL, so a second start for the same URL replaces the first task.
     */
    private val tasks = ConcurrentHashMap<String, DownloadTask>()
    /**
     * Each new download takes the next id, which serves as both its notification id and its
     * PendingIntent request code.
     */
    private var nextNotificationId = 1000
    private var inForeground = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing URL becomes empty; a start ignores it, and the other commands find no task for
        // it.
        val url = intent?.getStringExtra("Key_Download_Url") ?: ""
        when (intent?.action) {
            "Service_Command_Start_Download" -> if (url.isNotEmpty()) {
                val task = DownloadTask(url, nextNotificationId++)
                // The old task is cancelled before it is replaced. The foreground check that its
                // end posts runs after this command returns, when the new unfinished task is
                // already in the map, so the service stays in the foreground.
                tasks[url]?.cancel()
                tasks[url] = task
                // The first download of a foreground period supplies the foreground notification,
                // and the channel has to exist before that notification is posted.
                if (!inForeground) {
                    createChannel()
                    startForeground(task.notificationId, task.notification(false))
                    inForeground = true
                }
                // Counts the unfinished tasks, the new one and any paused ones included, and sends
                // the count with command id 304.
                val inProgress = tasks.values.count { !it.finished }
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                    Intent("Service_Broadcast_Action")
                        .putExtra("Param_Extra_Command_Id", 304)
                        .putExtra("Param_Extra_Int", inProgress)
                )
                AppExecutors.threadPool.execute(task)
            }
            "Service_Command_Pause_Download" -> tasks[url]?.pause()
            "Service_Command_Resume_Download" -> tasks[url]?.let {
                // A paused task whose worker hasn't returned yet still has running set. Requiring
                // both conditions keeps two threads from running the same task at once.
                if (it.paused && !it.running) {
                    it.paused = false
                    it.broadcast(ResumeDownloadEvent(it.fileInfo))
                    AppExecutors.threadPool.execute(it)
                }
            }
            "Service_Command_Stop_Service" -> {
                tasks.values.forEach { it.cancel() }
                tasks.clear()
                leaveForeground()
                stopSelf()
            }
        }
        // If the process is killed, the system doesn't recreate the service with a null intent.
        return START_NOT_STICKY
    }

    /** Leaves the foreground and removes its notification; the next download enters it again. */
    private fun leaveForeground() {
        // STOP_FOREGROUND_REMOVE (API 24+) and the older boolean form both drop the foreground
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_REMOVE)
        else @Suppress("DEPRECATION") stopForeground(true)
        inForeground = false
    }

    private fun createChannel() {
        // Channels exist only from API 26 on; low importance keeps progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    inner class DownloadTask(val url: String, val notificationId: Int) : Runnable {
        val fileName: String = Uri.parse(url).lastPathSegment ?: url.substringAfterLast('/')
        /**
         * Joined by plain concatenation, so any separator must come from defaultDirs[0].
         */
        val relativePath = StorageDirs.defaultDirs[0] + fileName
        /**
         * Carries only the URL; the success event gets a new FileInfo with the saved path and URI.
         */
        val fileInfo = FileInfo(url, "", null, false)

        /**
         * These flags are written on the main thread by pause, cancel and resume and read by the
         * worker between reads, which is why they are volatile.
         */
        @Volatile var paused = false
        @Volatile var cancelled = false
        @Volatile var finished = false
        @Volatile var running = false
        @Volatile private var call: Call? = null
        /**
         * Bytes already written, which also serves as the resume offset.
         */
        private var downloaded = 0L
        private var total = -1L

        override fun run() {
            if (cancelled) return
            // running stays true until download returns, even when it throws, and the resume
            // command checks this flag.
            running = true
            try {
                download()
            } finally {
                running = false
            }
        }

        private fun download() {
            // Only a task with no bytes yet reports a start, so a resume after zero bytes reports
            // it again.
            if (downloaded == 0L) broadcast(StartDownloadEvent(fileInfo))
            val builder = Request.Builder().url(url)
            // Asks for the rest of the file: after 5000 bytes the header is "bytes=5000-".
            if (downloaded > 0) builder.header("Range", "bytes=$downloaded-")
            // Speed is measured over this run only, not since the first start.
            val startTime = System.currentTimeMillis()
            val startSize = downloaded
            try {
                val newCall = client.newCall(builder.build())
                call = newCall
                // A cancel that arrived before call was set found nothing to cancel; checking the
                // flag after storing the call catches that case.
                if (cancelled) newCall.cancel()
                newCall.execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        end(FailureDownloadEvent(fileInfo, "HTTP ${response.code()} ${response.message()}"))
                        return
                    }
                    // A server that ignores the Range header sends the whole file again.
                    val append = response.code() == 206
                    // Without a 206 Partial Content answer, the file is rewritten from the start:
                    // the counter resets and the output opens without append.
                    if (!append) downloaded = 0
                    val length = body.contentLength()
                    // A 206 body covers only the rest, so 5000 bytes held plus 3000 sent gives a
                    // total of 8000. An unknown length keeps total at -1.
                    total = if (length < 0) -1 else downloaded + length
                    val output = FileManager.instance.openOutputStream2(relativePath, append)
                    if (output == null) {
                        end(FailureDownloadEvent(fileInfo, "无法创建文件：$relativePath"))
                        return
                    }
                    output.use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        var lastPercent = -1
                        // The flags are checked between reads. Leaving the loop closes the streams
                        // and keeps what was written, so downloaded is the next Range offset.
                        while (!paused && !cancelled) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            out.write(buffer, 0, read)
                            downloaded += read
                            // With a known size, 4000 of 8000 bytes gives 50. With an unknown size
                            // the value rises every 65536 bytes, so 200000 bytes give 3. Events
                            // and notifications go out only when this value changes.
                            val percent = if (total > 0) (downloaded * 100 / total).toInt() else (downloaded shr 16).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                val timeUsed = System.currentTimeMillis() - startTime
                                // Bytes per second for this run: 2000000 bytes in 4000 ms gives
                                // 500000.
                                val speed = if (timeUsed > 0) (downloaded - startSize) * 1000 / timeUsed else 0
                                broadcast(ProgressDownloadEvent(fileInfo, downloaded, total, timeUsed, speed))
                                notify(notification(false))
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // call.cancel() makes a blocked read throw. When a flag is set, the exception is
                // expected, and the flags below decide the outcome.
                if (!paused && !cancelled) {
                    end(FailureDownloadEvent(fileInfo, e.message ?: e.toString()))
                    return
                }
            }
            when {
                // Cancel is checked first, so a cancel that comes during a pause ends the task. A
                // pause leaves the task unfinished, which keeps the service in the foreground, and
                // shows the resume notification. Reaching the end of the body counts as success.
                cancelled -> end(CancelDownloadEvent(fileInfo))
                paused -> {
                    broadcast(PauseDownloadEvent(fileInfo))
                    notify(notification(true))
                }
                else -> succeed()
            }
        }

        private fun succeed() {
            val uri: Uri?
            val path: String
            // Under scoped storage, the path stays relative and the URI comes from the document
            // tree, null if the file isn't found there. Otherwise the path and the URI both name
            // the absolute file.
            if (FileManager.isScopedStorage) {
                path = relativePath
                uri = DocumentTreeFiles.findExistingFile(relativePath)?.uri
            } else {
                path = FileManager.instance.buildPath(relativePath)
                uri = Uri.fromFile(File(path))
            }
            end(SuccessDownloadEvent(FileInfo(url, path, uri, false), downloaded))
        }

        /**
         * The download is over: its last event goes out and its notification goes away. When no
         * download is left running or paused, the service leaves the foreground (checked on the
         * main thread, where downloads are started).
         */
        private fun end(event: DownloadEvent) {
            // Set first, so the posted check and the in-progress count see this task as done.
            finished = true
            broadcast(event)
            NotificationManagerCompat.from(this@DownloadServiceWithRemoteView2).cancel(notificationId)
            Handler(Looper.getMainLooper()).post { if (inForeground && tasks.values.all { it.finished }) leaveForeground() }
        }

        fun pause() {
            // Only sets the flag; the worker notices it after its current read and sends the pause
            // event itself.
            if (!finished && !paused) paused = true
        }

        /** A running download ends itself once it sees the flag; an idle one is ended here. */
        fun cancel() {
            // A second cancel, or a cancel after the task has ended, does nothing.
            if (finished) return
            cancelled = true
            // Aborts a blocked network read, so the worker sees the flag without waiting for data.
            call?.cancel()
            if (!running) end(CancelDownloadEvent(fileInfo))
        }

        fun broadcast(event: DownloadEvent) {
            LocalBroadcastManager.getInstance(this@DownloadServiceWithRemoteView2).sendBroadcast(
                Intent("Service_Broadcast_Action")
                    .putExtra("Param_Extra_Command_Id", 305)
                    .putExtra("Param_Extra_Parcelable", event)
            )
        }

        private fun notify(notification: Notification) {
            NotificationManagerCompat.from(this@DownloadServiceWithRemoteView2).notify(notificationId, notification)
        }

        fun notification(isPaused: Boolean): Notification {
            val views: RemoteViews
            val command: String
            if (isPaused) {
                views = RemoteViews(packageName, R.layout.item_download_resume_notification)
                views.setTextViewText(R.id.tvStatus, "已暂停，点击继续下载")
                command = "Service_Command_Resume_Download"
            } else {
                views = RemoteViews(packageName, R.layout.item_download_notification2)
                // An unknown size shows an indeterminate bar at 0%.
                val percent = if (total > 0) (downloaded * 100 / total).toInt() else 0
                views.setProgressBar(R.id.pbProgress, 100, percent, total <= 0)
                views.setTextViewText(R.id.tvProgress, "$percent%，点击暂停")
                command = "Service_Command_Pause_Download"
            }
            views.setTextViewText(R.id.tvFileName, fileName)
            val intent = Intent(this@DownloadServiceWithRemoteView2, DownloadServiceWithRemoteView2::class.java)
                .setAction(command)
                .putExtra("Key_Download_Url", url)
            // Using the notification id as the request code keeps each download's PendingIntent
            // separate; FLAG_UPDATE_CURRENT replaces its action and URL when the state flips.
            val pendingIntent = PendingIntent.getService(
                this@DownloadServiceWithRemoteView2, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            return NotificationCompat.Builder(this@DownloadServiceWithRemoteView2, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(views)
                .setContentIntent(pendingIntent)
                .setOngoing(!isPaused)
                .setOnlyAlertOnce(true)
                .build()
        }
    }

    companion object {
        /**
         * Shared by createChannel and every notification builder.
         */
        private const val CHANNEL_ID = "download"
    }
}
