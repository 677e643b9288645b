/*
 * Checks the download event types and FileInfo. Each must come back from a Parcel round trip equal
 * to the original, copyFileInfo must pick its fields by a bitmask, and ResourceRegistry must count
 * only some event types among its resources. roundTrip is the shared helper that writes a value
 * and reads it back through its CREATOR.
 */
package app.download

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.download.event.CancelDownloadEvent
import app.download.event.FailureDownloadEvent
import app.download.event.FileInfo
import app.download.event.PauseDownloadEvent
import app.download.event.ProgressDownloadEvent
import app.download.event.ResumeDownloadEvent
import app.download.event.StartDownloadEvent
import app.download.event.SuccessDownloadEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Download events through a Parcel, FileInfo copies, and the count in progress. */
@RunWith(RobolectricTestRunner::class)
class DownloadEventsTest {

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // The read starts where the write ended unless the position is first rewound to 0.
        parcel.setDataPosition(0)
        // The parcel is recycled once the copy has been read.
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun everyEventComesBackFromAParcelEqual() {
        // Runs with both a fully filled FileInfo and the no-argument one, so default values also
        // go through the parcel.
        for (info in listOf(FileInfo("https://a/x.apk", "d/x.apk", Uri.parse("content://t/x"), true), FileInfo())) {
            assertEquals(info, roundTrip(info, FileInfo.CREATOR))
            assertEquals(StartDownloadEvent(info), roundTrip(StartDownloadEvent(info), StartDownloadEvent.CREATOR))
            assertEquals(PauseDownloadEvent(info), roundTrip(PauseDownloadEvent(info), PauseDownloadEvent.CREATOR))
            assertEquals(ResumeDownloadEvent(info), roundTrip(ResumeDownloadEvent(info), ResumeDownloadEvent.CREATOR))
            assertEquals(CancelDownloadEvent(info), roundTrip(CancelDownloadEvent(info), CancelDownloadEvent.CREATOR))
            // 9L shl 33 is 77309411328, beyond Int range, so the size must travel as a long.
            assertEquals(SuccessDownloadEvent(info, 9L shl 33), roundTrip(SuccessDownloadEvent(info, 9L shl 33), SuccessDownloadEvent.CREATOR))
            assertEquals(FailureDownloadEvent(info, "HTTP 404"), roundTrip(FailureDownloadEvent(info, "HTTP 404"), FailureDownloadEvent.CREATOR))
            // a failure without its reason hashes like its equal
            assertEquals(FailureDownloadEvent(info, null).hashCode(), roundTrip(FailureDownloadEvent(info, null), FailureDownloadEvent.CREATOR).hashCode())
            val progress = ProgressDownloadEvent(info, 10, 20, 30, 40)
            assertEquals(progress, roundTrip(progress, ProgressDownloadEvent.CREATOR))
        }
    }

    @Test
    fun copyTakesTheFieldsItsBitsName() {
        val from = FileInfo("https://a/x.apk", "d/x.apk", Uri.parse("content://t/x"), true)
        val uri = Uri.parse("content://t/y")
        // Each bit keeps one field of from, and the other fields come from the arguments: 1 keeps
        // the URL, 2 the path, 4 the URI and 8 the flag. A mask of 0 takes every argument, and 15
        // (1+2+4+8) keeps all of from.
        assertEquals(FileInfo("https://a/x.apk", "p", uri, false), FileInfo.copyFileInfo(from, "u", "p", uri, false, 1))
        assertEquals(FileInfo("u", "d/x.apk", uri, false), FileInfo.copyFileInfo(from, "u", "p", uri, false, 2))
        assertEquals(FileInfo("u", "p", from.uri, false), FileInfo.copyFileInfo(from, "u", "p", uri, false, 4))
        assertEquals(FileInfo("u", "p", uri, true), FileInfo.copyFileInfo(from, "u", "p", uri, false, 8))
        assertEquals(FileInfo("u", "p", uri, false), FileInfo.copyFileInfo(from, "u", "p", uri, false, 0))
        assertEquals(from, FileInfo.copyFileInfo(from, "u", "p", uri, false, 15))
    }

    @Test
    fun onlyQueuedPausedAndRunningDownloadsCount() {
        val info = FileInfo()
        // The registry is shared, so it is cleared before filling and again at the end, leaving
        // nothing behind for other tests.
        ResourceRegistry.resources.clear()
        ResourceRegistry.resources["1"] = StartDownloadEvent(info)
        ResourceRegistry.resources["2"] = PauseDownloadEvent(info)
        ResourceRegistry.resources["3"] = ProgressDownloadEvent(info, 1, 2, 3, 4)
        ResourceRegistry.resources["4"] = ResumeDownloadEvent(info)
        ResourceRegistry.resources["5"] = SuccessDownloadEvent(info, 1)
        ResourceRegistry.resources["6"] = FailureDownloadEvent(info, "")
        ResourceRegistry.resources["7"] = CancelDownloadEvent(info)
        // Holds one event of each of the seven types, and three of them must count.
        assertEquals(3, ResourceRegistry.countUnknownResources())
        ResourceRegistry.resources.clear()
    }
}
